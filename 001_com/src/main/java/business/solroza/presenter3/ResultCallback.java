/*
 * Callback interface receiving a local file path together with a URL path.
 */
package business.solroza.presenter3;

public interface ResultCallback {
    void onResult(String filePath, String urlPath);
}
