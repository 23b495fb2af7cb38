/*
 * Checked exception raised when a file's extension breaks the upload type rules.
 */
package com.jd.solroza.upload.limit;

public class BeyondTypeLimitException extends Exception {
    public BeyondTypeLimitException(String str) {
        super(str);
    }
}
