package jp.co.jaltavik.bizar.walkar.ui.info;

/** 情報画面とWebViewのインターフェース */
public interface WebJSListener {
    /**
     * スポット情報表示
     * 
     * @param spotId スポットID<br>
     */
    public void gotoSpotInfo(final String spotId);

    /**
     * 外部ブラウザ起動<br>
     * 
     * @param url URL<br>
     */
    public void startupExternalBrowser(String url);

    /**
     * 対象スポットのセット
     */
    public void setTargetSpot(String spotId);

}
