/*
 * Single-method callback that receives progress as an int, so a lambda can implement it.
 */
package app.model;

public interface ProgressListener {
    void onProgress(int percent);
}
