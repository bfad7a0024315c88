package jp.co.jaltavik.bizar.walkar.task;

/**
 * 非同期処理コールバックリスナー.
 */
public interface IAsyncTaskListener {
	/**
	 * 非同期処理コールバックメソッド.
	 * @param message 処理結果のメッセージ
	 */
	void onFinishedTask(String message);
}
