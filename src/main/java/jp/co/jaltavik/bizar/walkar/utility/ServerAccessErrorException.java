/*
 * Checked exception that HttpToData throws for non-timeout failures, wrapping the underlying
 * cause.
 */
package jp.co.jaltavik.bizar.walkar.utility;

/**
 * サーバーアクセスエラー例外.
 * タイムアウトではないエラーの場合この例外をスロー
 * 
 *
 */
public class ServerAccessErrorException extends Exception {

    /**
     * コンストラクタ
     */
    public ServerAccessErrorException(final Throwable cause) {
    	super(cause);
    }
}
