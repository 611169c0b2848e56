/*
 * Registers share-platform keys with the social library when the application object is built. On
 * startup it asks the crash handler for collected information and writes that to a local file when
 * it is not empty.
 */
package com.dorrirel;

import android.app.Application;

import com.dorrirel.util.FileHelper;
import com.umeng.socialize.PlatformConfig;

import java.io.File;
import java.io.FileOutputStream;

public class MyAplication extends Application
{
	private File file;
	private FileOutputStream fos;

	public MyAplication()
	{
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		PlatformConfig.setSinaWeibo("YOUR_SINA_WEIBO_APP_KEY","YOUR_SINA_WEIBO_APP_SECRET");
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		//获取错误信息并保存到本地。
		MyCrashHandler.getInstance().getErrorInfo(new Throwable());
		String allInfo=MyCrashHandler.getInstance().getAllInfo();
		if(allInfo!=null && !allInfo.isEmpty()){
			saveToLocal(allInfo);
		}
		
	}

	/**
	 * Any failure while writing is printed and ignored, so startup continues.
	 */
	private void saveToLocal(String allInfo) {
		try
		{
			FileHelper fHelper=new FileHelper(getApplicationContext());
			fHelper.save("大众民生测试日志.txt", allInfo, getApplicationContext());
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
