/*
 * Parses a binding error stanza and turns it into a broadcast. For each data element met before
 * the closing binding_error tag, it reads the to address, strips the resource part and sends an
 * intent with action Constants.BINDING_ERROR and extra key. Every path returns null, so no IQ
 * object reaches the caller.
 */
package com.fenvalix.lib.xmpp.binding;

import android.content.Context;
import android.content.Intent;

import com.fenvalix.lib.config.Constants;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**            
 * 类名称：BindingPacketProvider           
 */
public class BindingPacketProvider implements IQProvider{
	
	private Context context;
	public BindingPacketProvider(Context context){
		this.context=context;
	}

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		boolean done = false;
		int eventType = parser.getEventType();
		while (!done) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if("data".equals(parser.getName())){
					String to = parser.getAttributeValue("","to");
					// For to="user@host/phone" the key is "user@host". A data tag without a to
					// attribute leaves to null, and split then throws.
					String key = to.split("/")[0];
					// 广播绑定错误
					Intent intent=new Intent();
			    	intent.putExtra("key", key);  
			    	intent.setAction(Constants.BINDING_ERROR);
			    	context.sendBroadcast(intent);
					
				}
				break;
			case XmlPullParser.END_TAG:
				String tag = parser.getName();
				if ("binding_error".equals(tag)) {
					done = true;
					return null;
				}
				break;
			}
			eventType=parser.next();
		}
		return null;
	}
}
