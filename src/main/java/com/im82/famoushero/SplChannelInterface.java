package com.im82.famoushero;

/**
 * Contract every channel adapter fulfils. SplCardAndroid calls init right after creating the
 * adapter and showPauseUI from onStop.
 */
public interface SplChannelInterface {
	
	/**
	 * 初始化
	 */
	void init();
	
	/**
	 * 直接登陆
	 */
	void normallogin();
	
	/**
	 * 如果adapter有自己的登陆UI，则执行该接口。 此时由于adapter是支持方提供，UI由支持方提供网络数据的校验
	 * 用户名、登陆状态的保存等完全由支持方管理。应用与支持方仅为下单时的关系。 用户名、用户ID需要给防沉迷使用。
	 */
	void login();
	
	/**
	 * 切换账号
	 */
	void switchAccount();
	
	/**
	 * 账号管理
	 */
	void manageAccount();
	
	/**
	 * 如果adapter不需要自己的登陆UI，则不执行接口。 此时由adapter自动读取切换、本地信息，无法确定本地用户名、ID。
	 * 
	 * @return true表示需要登陆UI，而且adapter未选择自己的部分；false表示adapter有自己的登陆UI，并且已经执行。
	 */
	boolean hasLoginInterface();
	
	/**
	 * 注册
	 */
	void register();
	
	/**
	 * 请求支付
	 * 
	 * @param orderID
	 *            研发商的订单号
	 * @param name
	 *            支付的商品名称
	 * @param price
	 *            支付的价格
	 * @param paytype
	 *            支付的方式
	 */
	void requestPayment(String orderID, String name, String desc, String price,
			int paytype, int rate, int count, int cardtype);
	
	/**
	 * 客户服务，及反馈接口
	 */
	void showFeedbackWindow();
	
	/**
	 * 进入论坛
	 */
	void gotoBBS(int type);
	
	/**
	 * 游戏关闭退出(destory)
	 */
	void destroy();
	
	/**
	 * 游戏关闭退出（防沉迷）
	 * 
	 * @param userId
	 *            用户ID
	 */
	void antiAddiction(String userName, String userId);
	
	/**
	 * 游戏暂停
	 */
	void showPauseUI();
	
	/**
	 * 创建关闭游戏UI
	 */
	boolean buildQuitUI();
	
}
