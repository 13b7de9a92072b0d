/*
 * Keeps one process-wide object with three slots: a DriverBean, a list of AppraisalBean and a
 * MyCardBean. Code on one screen can set a slot and code elsewhere can read it back; each slot is
 * null until set and then keeps its last value.
 */
package com.vallelor.carwasher.bridge.utils;

import com.vallelor.carwasher.bean.MyCardBean;

import java.util.List;

import org.valleLor.server.common.AppraisalBean;
import org.valleLor.server.common.DriverBean;

/**
 * 在界面之间共享对象的单例辅助类
 */
public class HubObject {
	
	private static HubObject mHubObject = null;
	
	private DriverBean mDriverBean;
	
	private List<AppraisalBean> appraisalBean;

	private MyCardBean mMyCardBean;
	
	private HubObject(){
		
	}
	
	/**
	 * Synchronized lazy creation yields a single instance across threads; the getters and setters
	 * are not synchronized.
	 */
	public static synchronized HubObject getInstance() {
        if (mHubObject == null) {
        	mHubObject = new HubObject();
        }
        return mHubObject;
    }
	

	public MyCardBean getmMyCardBean() {
		return mMyCardBean;
	}

	public void setmMyCardBean(MyCardBean mMyCardBean) {
		this.mMyCardBean = mMyCardBean;
	}

	public DriverBean getDriverBean() {
		return mDriverBean;
	}

	public void setDriverBean(DriverBean mDriverBean) {
		this.mDriverBean = mDriverBean;
	}
	
	public List<AppraisalBean> getAppraisalBean() {
		return appraisalBean;
	}

	public void setAppraisalBean(List<AppraisalBean> appraisalBean) {
		this.appraisalBean = appraisalBean;
	}

}
