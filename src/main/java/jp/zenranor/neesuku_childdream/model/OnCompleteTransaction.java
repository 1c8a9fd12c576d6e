/*
 * Receives whether a transaction succeeded and a string result from it.
 */
package jp.zenranor.neesuku_childdream.model;

public interface OnCompleteTransaction {
        void onCompleteTransaction(boolean isSuccess, String lastData);
}
