/*
 * Runnable that performs one HTTP request and reports the outcome to a BasicHandler. analyzeJson
 * turns the response into an Integer that is sent as the handler's empty-message code. run checks
 * the modes in this order: upload, HTTPS GET, the fixed-base "show API" request, then a plain GET
 * or POST chosen by isGet. On the upload path the images are first replaced by resized temporary
 * copies in the cache, and when analyzeJson returns 0 the files then in filesMap are deleted. The
 * handler also supplies the Context used to locate the cache directory.
 */
package com.fenvalix.lib.base;

import android.graphics.Bitmap;

import com.fenvalix.lib.conn.ConnectUtil;
import com.fenvalix.lib.utils.CacheUtils;
import com.fenvalix.lib.utils.FileUtils;
import com.fenvalix.lib.utils.TypeConverter;
import com.fenvalix.lib.utils.bitmap.ImageResizer;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings({"rawtypes","unchecked"})
public abstract class BasicThread<T> implements Runnable {
	
	/**
	 * 接收参数名称
	 */
	protected String[] parmName;
	
	/**
	 * 接收参数值
	 */
	protected String[] parmValue;
	
	/**
	 * 请求URI
	 */
	protected String uri;
	
	/**
	 * 消息交换句柄
	 */
	protected BasicHandler basicHandler;
	/**
	 * get，post判断
	 */
	protected boolean isGet;
	/**
	 * https请求
	 */
	private boolean isHttps;
	/**
	 * 是否含文件上传
	 */
	protected boolean isFile;
	/**
	 * 文件上传参数
	 */
	private Map<String,String> parameters;
	/**
	 * 文件上传文件
	 */
	private Map<String,File> filesMap;

	protected T data;

	/**
	 * 连接工具类
	 */
	protected ConnectUtil conn;
	
	
	// Consulted only after the isFile and isHttps checks; when set, run routes through
	// execute(uri, parmName, parmValue), which adds the fixed base URL.
	private boolean isShowApi;
	
	
	
	
	
	public boolean isShowApi() {
		return isShowApi;
	}

	public void setShowApi(boolean isShowApi) {
		this.isShowApi = isShowApi;
	}

	/**
	 * 设置HTTPS
	 */
	public void setHttps(boolean isHttps) {
		this.isHttps = isHttps;
	}
	
	public boolean isHttps() {
		return isHttps;
	}

	public boolean isFile() {
		return isFile;
	}

	public void setFile(boolean isFile) {
		this.isFile = isFile;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	public Map<String, File> getFilesMap() {
		return filesMap;
	}

	public void setFilesMap(Map<String, File> filesMap) {
		this.filesMap = filesMap;
	}

	
	/**
	 * 构造函数
	 * @param basicHandler
	 * 			消息交换句柄
	 * @param uri
	 *            请求uri
	 * @param parmName
	 *            接收参数名称
	 * @param parmValue
	 *            接收参数值
	 * @param isGet
	 *            get，post判断
	 */
	public BasicThread(BasicHandler basicHandler, String uri, String[] parmName,
			String[] parmValue,boolean isGet) {
		this.basicHandler = basicHandler;
		conn = ConnectUtil.getInitConnectUtil();
		this.parmName = parmName;
		this.parmValue = parmValue;
		this.uri = uri;
		this.isGet = isGet;
	}
	
	// Same as the first constructor, but it also sets isShowApi.
	public BasicThread(BasicHandler basicHandler,boolean isShowApi, String uri, String[] parmName,
			String[] parmValue,boolean isGet) {
		this.basicHandler = basicHandler;
		conn = ConnectUtil.getInitConnectUtil();
		this.parmName = parmName;
		this.parmValue = parmValue;
		this.uri = uri;
		this.isGet = isGet;
		this.isShowApi = isShowApi;
	}

	// Leaves uri and both parameter arrays null, so they must be set before run.
	public BasicThread(BasicHandler basicHandler) {
		this.basicHandler = basicHandler;
		conn = ConnectUtil.getInitConnectUtil();
	}

	public ConnectUtil getConn() {
		return conn;
	}

	/**
	 * 设置连接工具类对象
	 * 
	 * @param conn
	 */
	public void setConn(ConnectUtil conn) {
		this.conn = conn;
	}

	public String[] getParmName() {
		return parmName;
	}

	/**
	 * 设置参数名称
	 * 
	 * @param parmName
	 */
	public void setParmName(String[] parmName) {
		this.parmName = parmName;
	}

	public String[] getParmValue() {
		return parmValue;
	}

	/**
	 * 设置参数值
	 * 
	 * @param parmValue
	 */
	public void setParmValue(String[] parmValue) {
		this.parmValue = parmValue;
	}

	/**
	 * 添加参数值
	 * 
	 * @param num
	 *            值位置
	 * @param o
	 *            值
	 */
	public void addParmValue(int num, String o) {
		// The parmValue array must already exist and num must be within its length, or this
		// throws.
		parmValue[num] = o;
	}

	/**
	 * 获取请求uri
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * 设置请求url
	 * 
	 * @param uri
	 *            请求uri
	 */
	public void setUri(String uri) {
		this.uri = uri;
	}

	public boolean isGet() {
		return isGet;
	}

	public void setGet(boolean isGet) {
		this.isGet = isGet;
	}

	/**
	 * 通用基础接口数据响应局，请求showapi接口
	 * @param uri
	 *            请求uri
	 * @param parmName
	 *            接收参数名称
	 * @param parmValue
	 *            接收参数值
	 * @return String 返回json串结果
	 */
	public String execute(String uri, String[] parmName, String[] parmValue) {
		String json = null;
		if(isGet){
			// The uri argument is appended to a fixed HTTPS base, so it must be a path relative to
			// that base.
			json = conn.executeGet("https://route.showapi.com/"+uri, parmName, parmValue);
		} else {
			json = conn.executePost("https://route.showapi.com/"+uri, parmName, parmValue);
		}
		return json;
	}

	/**
	 * 通用基础接口数据响应局，使用当前的uri及参数
	 * @return String 返回json串结果
	 */
	public String execute() {
		String json = null;
		if(isGet){
			// String concatenation turns a null uri into the text "null" instead of passing null.
			json = conn.executeGet(""+uri, parmName, parmValue);
		} else {
			json = conn.executePost(""+uri, parmName, parmValue);
		}
		return json;
	}

	@Override
	public void run() {
		String json = "";
		if(isFile){
			try {
				// Before the upload, each map entry is redirected to a resized copy in the cache,
				// so the copies are sent and the source files are left in place.
				zoomImg();
				// If zooming or uploading throws, json stays "" and still goes through
				// analyzeJson.
				json = ConnectUtil.uploadFile(""+uri, parameters, filesMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(isHttps){
			json =  conn.httpsGet(uri);
		} else if(isShowApi){
			json = execute(uri, parmName, parmValue);
		} else {
			json = execute();
		}
		// Both branches parse once and send the code; only the upload branch may also delete
		// files.
		if(isFile){
			// The Integer is unboxed, so if analyzeJson returns null, a NullPointerException is
			// thrown here.
			Integer whatInt = analyzeJson(json);
			// A code of 0 triggers deletion of whatever filesMap holds at this point, which is the
			// cache copies for each entry that zoomImg rewrote.
			if(whatInt==0)
				deleteFile();
			basicHandler.sendEmptyMessage(whatInt);
		} else {
			Integer whatInt = analyzeJson(json);
			basicHandler.sendEmptyMessage(whatInt);
		}
	}
	
	// For each mapped file that exists, a directory first has its direct children removed, because
	// File.delete fails on a non-empty directory, and then the entry itself is deleted.
	private void deleteFile(){
		if(filesMap!=null){
			Iterator<Map.Entry<String, File>> iterator = filesMap.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<String, File> file = iterator.next();
				String path = file.getValue().getAbsolutePath();
			    File dirFile = new File(path);  
		        if( !dirFile.exists() ){  
		            continue ;  
		        }
		        if (dirFile.isDirectory()) {  
		            String[] children = dirFile.list();  
		            for (int i=0; i<children.length; i++) {  
		                new File(dirFile, children[i]).delete();
		            } 
		        }
		        dirFile.delete();
			}
		}
	}
	
	// Decodes each image sampled to fit 400x800, writes a compressed copy under the cache "tmpe/"
	// folder with a UUID name, and replaces the map entry only when the write succeeds.
	private void zoomImg(){
	    if(filesMap!=null){
			Iterator<Map.Entry<String, File>> iterator = filesMap.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<String, File> file = iterator.next();
			    //图片等比缩放
				Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(file.getValue().getAbsolutePath(), 400, 800);
				String path = CacheUtils.getImagePath(basicHandler.getContext(), "tmpe/"+TypeConverter.getUUID()+".img");
		        try {
		        	FileUtils.compressAndWriteFile(bitmap, null, path);
					// Replacing the value of an existing key is not a structural change, so the
					// iterator stays valid.
					filesMap.put(file.getKey(), new File(path));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		 }
	}

	// The returned value becomes the handler message code, and 0 also triggers cleanup of the
	// upload files.
	public abstract Integer analyzeJson(String jsonStr);

	public T getData() {
		return data;
	}
}
