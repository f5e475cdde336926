/*
 * Collects the server endpoints that the request classes hand to the asynchronous HTTP client, as
 * public static final String constants; the classes below, for instance, send GET requests to
 * ADDMONEY_URL and USER_INFO_URL. Nearly every constant is the private HOST base joined to a
 * relative .aspx path, so editing HOST moves all of those endpoints together. The two RDO
 * constants are complete addresses of their own and are not affected by HOST. The class holds no
 * state and needs no instance; callers only read its fields.
 */
package com.telsario.huanreader.http;

/**
 * Every field here is a static final String set from a constant expression, so Java treats each
 * one as a compile-time constant and copies its value into the classes that read it. After
 * changing HOST or any path, those reading classes must be recompiled as well, or they keep
 * requesting the old address. A new endpoint written as HOST plus its relative path follows the
 * same base as the rest.
 */
public class HttpComm {
	/** 域名 **/
	private final static String HOST = "https://if.novelapp.example/";

	/** 获取支付类型列表 **/
	public final static String GET_FEE_LIST_URL = HOST
			+ "user/order/feelist.aspx";
	
	/** 获取生成支付订单信息 **/
	public final static String GET_PAY_ODER_URL = HOST
			+ "User/Order/Generate.aspx";

	/** 充值记录列表 **/
	public final static String ADDMONEY_URL = HOST + "User/Order/List.aspx";

	/** 邮箱/手机号（或者其他可扩展字段）注册用户并绑定第三方登录 **/
	public final static String THIRD_BIND_URL = HOST + "User/Auth/List.aspx";

	/** 取得用户信息 **/
	public final static String USER_INFO_URL = HOST + "User/Detail.aspx";

	/** 登录 **/
	public final static String LOGIN_URL = HOST + "user/login.aspx";

	/** 获取系统当前时间 **/
	public final static String SERVICE_SYSTEM_TIME = HOST
			+ "Product/GetTime.aspx";

	/** 第三方注册用户注册并绑定第三方登录 **/
	public final static String SECONDREGUSER_URL = HOST
			+ "User/Auth/SecondRegUser.aspx";


	/** 忘记密码 **/
	public final static String FORGETPWD_URL = HOST + "User/I/ForgetPwd.aspx";

	/** 获取验证码 **/
	public final static String GET_VCODE_URL = HOST
			+ "User/ValidateCode.aspx";

	/** 注册用户 **/
	public final static String REGISTER_URL = HOST + "User/I/BindPhone.aspx";

	/** 支付宝充值回调地址 **/
	public final static String ALIPAY_CALLBACK = HOST
			+ "User/Order/Alipay/Notify_2_0.aspx";

	/** 获取推荐分类 **/
	public final static String RECOMMENT_CLASS_URL = HOST
			+ "Product/Recommend/Class/List.aspx";

	/** 获取推荐列表 **/
	public final static String RECOMMENT_LIST_URL = HOST
			+ "Product/Recommend/List.aspx";

	/** 获取书籍详情 **/
	public final static String BOOK_DETAIL_URL = HOST
			+ "Product/Detail.aspx";

	/** 获取书籍章节列表 **/
	public final static String CHAPTER_LIST_URL = HOST
			+ "Product/Chapter/List.aspx";

	/** 获取书籍章节列表的范围 **/
	public final static String CHAPTER_RANGE_URL = HOST
			+ "Product/Chapter/Range.aspx";

	/** 获取章节内容 **/
	public final static String CHAPTER_DETAIL_URL = HOST
			+ "Product/Chapter/Read.aspx";

	/** 获取章节内容新的接口**/
	public final static String NEW_CHAPTER_DETAIL_URL = HOST
			+ "Product/Chapter/Content.aspx";

	/** 获取评论列表 **/
	public final static String COMMENT_LIST_URL = HOST
			+ "Product/Comment/List.aspx";

	/** 获取评论详情 **/
	public final static String COMMENT_DETAIL_URL = HOST
			+ "Product/Comment/Detail.aspx";

	/** 获取回复评论列表 **/
	public final static String REPLY_COMMENT_LIST_URL = HOST
			+ "Product/Comment/Reply/List.aspx";

	/** 发布书籍评论 **/
	public final static String COMMENT_URL = HOST + "Product/Comment/Send.aspx";

	/** 回复书籍评论 **/
	public final static String REPLY_COMMENT_URL = HOST
			+ "Product/Comment/Reply/Send.aspx";

	/** 章节阅读记录 **/
	public final static String READRECORD_LIST_URL = HOST
			+ "Product/Chapter/ReadRecordList.aspx";

	/** 更新性别 **/
	public final static String CHANGE_SEX_URL = HOST
			+ "User/I/UpdateSex.aspx";

	/** 更新地区 **/
	public final static String CHANGE_CITY_URL = HOST
			+ "User/I/UpdateCity.aspx";

	/** 更新头像 **/
	public final static String CHANGE_ICON_URL = HOST
			+ "User/I/UpdateIcon.aspx";

	/** 更新昵称 **/
	public final static String CHANGE_NICKNAME_URL = HOST
			+ "User/I/UpdateNickName.aspx";

	/** 获取书籍列表 **/
	public final static String GET_NOVEL_LIST_URL = HOST
			+ "Product/List.aspx";

	/** 赞/踩控制 **/
	public final static String PRAISE_URL = HOST
			+ "Product/Comment/Good/ModifyStatus.aspx";

	/** 获取评论点赞列表 **/
	public final static String PRAISE_LIST_URL = HOST
			+ "Product/Comment/Good/List.aspx";

	/** 删除书架的书 **/
	public final static String BOOKMARK_DELETE_URL = HOST
			+ "User/Bookmark/Delete.aspx";

	/** 添加(手机端进入阅读时加入书架) **/
	public final static String BOOKMARK_ADD_URL = HOST
			+ "User/Bookmark/Add.aspx";

	/** 获取书架列表 **/
	public final static String BOOKMARK_LIST_URL = HOST
			+ "User/Bookmark/List.aspx";

	/** 新版本检查更新 **/
	public final static String VERSON_CHECK_URL = HOST
			+ "User/VersionCheck.aspx";

	/**新版本检查更新（未登录）**/
	public final static String VERSON_CHECKNOUSER_URL = HOST
			+ "User/VersionCheckNoUser.aspx";
	/** 书籍更新 **/
	public final static String IS_BOOK_UPDATE_URL = HOST
			+ "Product/CheckList.aspx";

	/** 获取打赏道具列表 **/
	public final static String REWARD_LIST_URL = HOST
			+ "Rank/Novel/List.aspx";

	/** 书籍打赏排行榜 **/
	public final static String NOVEL_REWARD_RANK_URL = HOST
			+ "Rank/Novel/List.aspx";

	//新的打赏道具列表
	public final static String REWARD_PROPS_LIST_URL = HOST
			+ "Product/Props/List.aspx";

	//新的打赏道具列表第一页已固定道具
	public final static String REWARD_TYPE_LIST_URL = HOST
			+ "product/props/shortcutlist.aspx";

	//新的打赏
	public final static String REWARD_URL = HOST
			+ "User/Order/Present.aspx";



	/** 打赏上线 **/
	public final static String ONLINE_URL = HOST
			+ "User/Push/Present/Online.aspx";

	/** 打赏下线 **/
	public final static String OFFLINE_URL = HOST
			+ "User/Push/Present/Offline.aspx";

	/** 开通章节优惠 **/
	public final static String ORDER_CHAPTER_URL = HOST
			+ "User/Order/Chapter.aspx";

	/** 开通书籍优惠 **/
	public final static String ORDER_NOVEL_URL = HOST
			+ "User/Order/Novel.aspx";

	/** 查看章节支付信息 **/
	public final static String ORDER_DERAIL_URL = HOST
			+ "User/Order/Detail.aspx";

	/** 获取关注列表 **/
	public final static String GETFOLLOWER_URL = HOST
			+ "User/Follower/List.aspx";

	/** 获取粉丝列表 **/
	public final static String GETFANS_URL = HOST
			+ "User/Fans/List.aspx";

	/** 消费记录**/
	public final static String COSTLIST_URL = HOST
			+ "User/Order/ConsumeList.aspx";
	/** 获取热门关键字 **/
	public final static String GETKEYWORDS_URL = HOST
			+ "Product/HotSearch/List.aspx";

	/** 扫码登录 **/
	public final static String QRCODE_LOGIN_URL = HOST + "User/Auth/Qr/ConfirmLogin.aspx";
	/** 二维码扫码状态 **/
	public final static String QRCODE_SCANNER_URL = HOST + "User/Auth/Qr/Scanning.aspx";

	/** 二维码状态 **/
	public final static String QRCODE_STATE_URL = HOST + "User/Auth/Qr/ConfirmWait.aspx";

	//关注书友
	public final static String ADDFOLLOWER_URL=HOST+"User/Follower/Add.aspx";

	//取消关注书友
	public final static String CANCELFOLLOWER_URL=HOST+"User/Follower/Cancel.aspx";


	/**   提醒信息记录  */
	public final static String REMIND_LIST_URL= HOST+"User/Remind/List.aspx";

	/**  getuiclientid同步  */
	public final static String GETUISYNC_URL= HOST+"User/GeTuiSync.aspx";

	/**用户打赏排行榜**/
	public final static String USER_REWARD_RANK_URL = HOST
			+ "Rank/User/List.aspx";

	/**作者打赏排行榜**/
	public final static String AUTHOR_REWARD_RANK_URL = HOST
			+ "Rank/Author/List.aspx";


	/** 获取用户信息 **/
	public final static String GET_USERINFO_URL = HOST
			+ "User/I/Detail.aspx";

	/** 获取Fee大小 **/
	public final static String GETFEE_USER_URL = HOST
			+ "User/I/GetFee.aspx";


	/** 立即支付回调地址 **/
	public final static String PAYNOW_NOTIFY_URL = HOST
			+ "User/Order/PayNow/Notify.aspx";

	/** 微信充值回调地址**/
	public final static String WEICHAT_CALLBACK_URL =HOST
			+"User/Order/WeChat/Notify.aspx";

	/**       第三方授权    */
	public final static String THIRD_AUTH_LOGIN_URL = HOST + "User/Auth/Login.aspx";

	/**       第二次注册    */
	public final static String THIRD_AUTH_REGISTER_URL = HOST + "User/Auth/SecondReg.aspx";

	/**
	 * Built on HOST like its neighbours, under the same User/Remind path segment as
	 * REMIND_LIST_URL, so a change to HOST moves both of them at once.
	 */
	public final static String UNREAD_REMIND_COUNTS_URL = HOST + "User/Remind/GetUnReadCount.aspx";

	//未读红包
	public final static String REDPACKET_LIST = HOST + "RedPacket/List.aspx";

	//红包详情
	public final static String REDPACKET_DETAIL = HOST + "RedPacket/Detail.aspx";

	//拆红包
	public final static String REDPACKET_OPEN = HOST + "RedPacket/Open/Update.aspx";

	//拆红包用户列表
	public final static String REDPACKET_USER_LIST = HOST + "RedPacket/User/List.aspx";

	//红包个人拆红包纪录
	public final static String REDPACKET_OPEN_LIST = HOST + "RedPacket/Open/List.aspx";



	/** 获取RDO手机验证码地址 **/
	public final static String CONN_RDO_GETVERCODE = "http://rdo.unidian.com/VerificationCode.aspx";

	/** RDO校验验证码地址 **/
	public final static String CONN_RDO_SUBCODE = "http://rdo.unidian.com/ConfirmPayment.aspx";

	/** 更新简介 **/
	public static final String CHANGE_INTRODUCE_URL =HOST+"User/I/UpdateIntroduce.aspx";
}
