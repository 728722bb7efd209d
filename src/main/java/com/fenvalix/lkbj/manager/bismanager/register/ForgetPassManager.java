/*
 * Builds and sends the phone-verification and password-reset requests. Each method sets up one
 * runnable with an endpoint, a GET or POST flag and two arrays of names and values matched by
 * position, then submits it to ApplicationContext.POOL. Results go to the class passed as clazz.
 * The two static checkCode overloads differ: the four-argument one also ties the phone to a
 * username, and the three-argument one only verifies the code.
 */
package com.fenvalix.lkbj.manager.bismanager.register;

import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.manger.Manager;
import com.fenvalix.lkbj.activity.bask.ForgotPassActivity;
import com.fenvalix.lkbj.run.BindingPhoneRun;
import com.fenvalix.lkbj.run.CheckCodeRun;
import com.fenvalix.lkbj.run.ForgetPasswordThread;
import com.fenvalix.lkbj.run.GaincodeThread;

public class ForgetPassManager implements Manager
{
	/**
	 * These defaults target ForgotPassActivity and last only until getcode or changePass replaces
	 * them.
	 */
	private GaincodeThread gaincodeThread = new GaincodeThread(ForgotPassActivity.class);
	private ForgetPasswordThread forgetPasswordThread = new ForgetPasswordThread(ForgotPassActivity.class);
	private ForgetPassManager(){};
	public static ForgetPassManager getForgetpassManager(){
		return ForgetPasswordHolder.FORGETPASSWORD_MANAGER;
	}
	public void getcode(Class clazz,String phone) {

		// A fresh runnable on each call lets a request still waiting in the pool keep its own
		// settings.
		this.gaincodeThread = new GaincodeThread(clazz);
		gaincodeThread.setGet(true);
		gaincodeThread.setUri("http://203.0.113.10:9090/plugins/usermanager/userManagerServlet");
		// Names and values pair by index: "type" goes with "getCode" and "phone" with the number.
		gaincodeThread.setParmName(new String[]{"type","phone"});
		gaincodeThread.setParmValue(new String[]{"getCode",phone});
		ApplicationContext.POOL.execute(gaincodeThread);
	
	}
	/**
	 *
	 * @param clazz
	 * @param username   用户名
	 * @param phone  电话号码
	 * @param code   验证码
	 */
	public static void checkCode(Class clazz,String phone,String username,String code) {
		BindingPhoneRun bindingPhoneRun = new BindingPhoneRun(clazz);
		bindingPhoneRun.setGet(false);
		bindingPhoneRun.setUri("http://203.0.113.10:9090/plugins/usermanager/userManagerServlet");
		bindingPhoneRun.setParmName(new String[]{"type","phone","username","code"});
		bindingPhoneRun.setParmValue(new String[]{"checkCodeAndPhone",phone,username,code});
		ApplicationContext.POOL.execute(bindingPhoneRun);
	}
	
	public void changePass(Class clazz,String phone,String newpassword) {
		this.forgetPasswordThread = new ForgetPasswordThread(clazz);
		forgetPasswordThread.setGet(true);
		forgetPasswordThread.setUri("http://203.0.113.10:9090/plugins/userService/userservice");
		forgetPasswordThread.setParmName(new String[]{"type","secret","phone","password"});
		// The service secret is sent with the phone number and the new password, as a GET.
		forgetPasswordThread.setParmValue(new String[]{"modifyPass","YOUR_SERVICE_SECRET",phone,newpassword});
		ApplicationContext.POOL.execute(forgetPasswordThread);
	}
	
	public static void checkCode(Class clazz,String phone, String code) {
		CheckCodeRun checkCodeRun = new CheckCodeRun(clazz);
		checkCodeRun.setParmName(new String[]{"type","phone","code"});
		checkCodeRun.setParmValue(new String[]{"checkCode",phone,code});
		checkCodeRun.setGet(false);
		checkCodeRun.setUri("http://203.0.113.10:9090/plugins/usermanager/userManagerServlet");
		ApplicationContext.POOL.execute(checkCodeRun);
	
	}//忘记密码的Holder
	private static class ForgetPasswordHolder{
		public static final ForgetPassManager FORGETPASSWORD_MANAGER = new ForgetPassManager();
	}
}
