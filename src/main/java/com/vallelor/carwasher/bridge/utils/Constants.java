/*
 * Gathers the shared codes the app compares against. Int values serve as broadcast "msgid" extras,
 * Handler what and arg1 values, and other ids. String type codes are matched with equals against
 * message types such as YQMessage.getType(). Nothing here computes anything; the fields are read
 * directly.
 */
package com.vallelor.carwasher.bridge.utils;

/**
 * Values are unique only within one use. The int 2 is both GET_XITONG_FAIL and DRIVER_PUSH_MSG_ID,
 * and 22 is reconnect while "22" is driver_send_order_yes, so a code must be read against the
 * field it came from. String codes need exact text, so "43" never equals 43, and
 * driver_lease_cancel holds a word rather than a number. Several String codes, such as
 * order_infow_query and driver_busy, lack final and can be reassigned at run time.
 */
public class Constants {
	public static final int CUSTOM_DIALOG_ID = 777;
	//发请求
	public static final int SendRequestDialogActivity_dialogsendBtn = 888;
	//定义成功
	public static final int GET_SUSS = 1;
	//定义失败
	public static final int GET_XITONG_FAIL = 2;
	//车主重新获取车主位置
	public static final int childHandlerTag = 3;
	//定义请求断开
	public static final int reconnect = 22;
	//定义查询客户所属洗车企业
	public static final int customer_query_company = 111;
	//================查询限面消息====================================
	public static final int off_linmes_mes = 39;
	
	//================查询系统消息====================================
	/**
	 * 客户通知
	 */
	public static final int system_message = 64;

	//定义是否存会员
	public static final int utype_cus = 1;
	//======================返回查询错误=============================
	/**
	 * 返回错误码
	 */
	public static final int ERROR_NET = 4444;
	
	//=============================用户信息=============================
	/**
	 * 登录成功
	 */
	public static final String SUCCESS = "1";
	/**
	 * 登录失败
	 */
	public static final String FAIL = "2";
	/**
	 * 用户已存在
	 */
	public static final String EXIST = "6";
	//===============心跳包主题============
	/**
	 * 心跳包
	 */
	public static final String DISTANCE = "14";
	/**
	 * 注销
	 */
	public static final String loginOutTag = "20";
	/**
	 * 注销送的消息类型
	 */
	public static final String send_driver_offline_msg = "91";

	//=============================车主接客=============
	/**
	 * 车主接单
	 */
	public static final String driver_submit_order = "21";
	/**
	 * 车主接单成功
	 */
	public static final String driver_send_order_yes = "22";
	/**
	 * 车主接单失败
	 */
	public static final String driver_send_order_no = "23";
	
	//======================客户叫车=====================
	/**
	 * 客户叫车停止请求
	 */
	public static final String cust_hangUpRequest = "24";
	/**
	 * 客户下单
	 */
	public static final String cust_sendOrder = "25";
	/**
	 * 服务结束
	 */
	public static final String order_finish = "29";
	/**
	 * 下单成功
	 */
	public static final String cust_send_order_yes = "28";
	
	
	//===========================客户预约=========================
	/**
	 * 记录预约
	 */
	public static final String bespeak_add = "30";
	/**
	 * 查询预约
	 */
	public static final String bespeak_list = "31";
	/**
	 * 删除预约
	 */
	public static final String bespeak_delete = "32";
	/**
	 * 车主接单
	 */
	public static final String driver_accept_bespeak = "35";
	/**
	 * 客户在预约列表删除接受了的
	 */
	public static final String bespeak_delete_info = "45";
	/**
	 * The same code as bespeak_delete_info in int form, for places that compare ints rather than
	 * Strings.
	 */
	public static final int bespeak_delete_info_int = 45;
	/**
	 *	车主重新回复可接 
	 */
	public static final String driver_bespeak_again = "43";
	
	/**
	 * 车主签到成功后如果预约列表有预约，提醒预约预约单位置调整
	 */
	public static final String check_off_linmes = "38";
	
	/**
	 * 车主删除取消的预约单
	 */
	public static final String driver_bespeak_delete = "40";
	/**
	 * 查询用户积分
	 */
	public static final String query_integal_query = "44";
	
	/**
	 * 客户消息广播msgid
	 */
	public static final int PUSH_MSG_ID = 0x01;
	/**
	 * 车主消息广播msgid
	 */
	public static final int DRIVER_PUSH_MSG_ID = 0x02;
	//=================订单查询==========================
	/**
	 * 车主查询订单
	 */
	public static String order_infow_query = "46";
	/**
	 * 车主删除订单
	 */
	public static String order_infow_delete = "47";
	
	//===================服务提供方=================================================
	/**
	 * 车主取消接活
	 */
	public static String driver_lease_cancel =  "driver_lease_cancel";
	/**
	 * 车主得到租赁费用确认的消息
	 */
	public static String driver_lease_confirmation = "59";
	/**
	 * 客户发布租赁消息
	 */
	public static final String client_publish_lease = "50";
	/**
	 * 客户端查询租赁列表
	 */
	public static final String client_query_lease_list = "51";
	/**
	 * 客户端删除租赁列表
	 */
	public static final String client_lease_delete = "52";
	/**
	 * 车主接受租赁的消息
	 */
	public static final String driver_accept_lease = "60";
	
	/**
	 * 车主忙（服务于其他客户）
	 */
	public static String driver_busy = "61";
	/**
	 * 通知累计更新
	 */
	public static final int  NOTCE_MSG_BROADCAST = 111111;
	/**
	 * 不需要通知累计更新
	 */
	public static final int  NO_PROMPT_MSG_BROADCAST = 222222;
}
