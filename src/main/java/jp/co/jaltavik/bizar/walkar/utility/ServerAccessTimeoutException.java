/*
 * Checked exception that HttpToData throws on connect or read timeouts and repeated 408s.
 */
package jp.co.jaltavik.bizar.walkar.utility;

/**
 * サーバーアクセスタイムアウト例外.
 * タイムアウトの場合この例外をスロー
 * 
 * 
 */
public class ServerAccessTimeoutException extends Exception {

    /**
     * コンストラクタ
     */
    public ServerAccessTimeoutException(final Throwable cause) {
        super(cause);
	
    }
}
