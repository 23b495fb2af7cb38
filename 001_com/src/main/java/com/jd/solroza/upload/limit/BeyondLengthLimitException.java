/*
 * Checked exception raised when a file's size falls outside the upload range.
 */
package com.jd.solroza.upload.limit;

public class BeyondLengthLimitException extends Exception {
    public BeyondLengthLimitException(String str) {
        super(str);
    }
}
