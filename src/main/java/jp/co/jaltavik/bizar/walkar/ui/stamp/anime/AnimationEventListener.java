package jp.co.jaltavik.bizar.walkar.ui.stamp.anime;

/**
 * アニメーションイベント リスナー
 */
public interface AnimationEventListener {
    /**
     * アニメーション終了時処理
     * @param course_id コースID
     * @param checkpoint_id チェックポイントID
     * @param marker_id マーカーID
     */
    void endAnimation(String course_id, String checkpoint_id, int marker_id);
}
