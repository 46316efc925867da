/*
 * Background purchase of the selected goods item. It puts app, market, device, user data and item
 * ids into a JSON body, Base64-encodes that into the goodtrad URL and decodes the Base64 reply
 * into goods.purchaseResult. After closing the progress dialog it reads the reply's code. Code
 * "000" shows the message and switches the goods screen to state 1. Code "002" shows the message
 * and opens WebActivity at the wallet URL. Any other code only shows the message, and no result at
 * all shows a failure hint.
 */
package com.dradalio.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

final class PurchaseRequestTask
	implements Runnable
{
	private final ProgressDialog dialog;
	private DialogPositiveListener owner;

	PurchaseRequestTask(DialogPositiveListener owner, ProgressDialog dialog)
	{
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public final void run()
	{
		// The result is cleared first so that a failed or empty request leaves null, which leads
		// to the failure hint below.
		owner.goods.purchaseResult = null;

		JSONObject data = new JSONObject();	
		JSONObject json = new JSONObject();

		try
		{
		
		data.put("app_list_id", owner.goods.appId);
		data.put("marketid_list_id", JuziAdManager.marketId);
			
		data.put("imei", JuziAdManager.deviceInfo.imei);
		data.put("usrdata", AppConnect.usrdate);
		data.put("vgood_id", owner.goods.goodIds[owner.goods.selectedIndex]);
		json.put("data", data);
		
		}
		catch (JSONException e) { }
		

		String buy = HttpClient.request(JuziAdManager.imageServerUrl + "/idva/goodtrad/" + Base64.encode(json.toString().getBytes()));
		
		
		
		new StringBuilder("id = ").append(owner.goods.goodIds[owner.goods.selectedIndex]);
		try
		{
			if (buy != null)
			{
						
				
				// A "lose" reply shows a connection hint but is not empty, so it is still passed
				// to Base64.decode; if that throws, the catch resets the result to null.
				if(buy.equals("lose"))
				{			
			
				owner.goods.hintBox("连接失败");
				}				
				
				if (!buy.equals("")){
				owner.goods. purchaseResult = new String(Base64.decode(buy));
							
				}
				
			}
		}
		catch (Exception e)
		{
			owner.goods. purchaseResult = null;
			e.printStackTrace();
		}
		
		
		new StringBuilder("httpurl = ").append(JuziAdManager.imageServerUrl + "/idva/goodtrad/" + Base64.encode(json.toString().getBytes()));
		new StringBuilder("buy = ").append(owner.goods.purchaseResult);
		
		// The dialog is closed before any hint is shown or activity started, whatever the outcome.
		dialog.cancel();
		
		try
		{
			if (owner.goods.purchaseResult != null)
			{
				
				JSONObject dataJson = new JSONObject(owner.goods.purchaseResult);
	
				if (dataJson.getString("code").equals("000"))
				{
			
					owner.goods.hintBox(dataJson.getString("message"));
					
					TheAdVirtualGoods.changeState(owner.goods, 1);

				}
				else
				{
			
					owner.goods.hintBox(dataJson.getString("message"));
					
					if (dataJson.getString("code").equals("002"))
					{
			
						Intent intent = new Intent();
						intent.setPackage(null);
						intent.setClass(owner.goods.context, WebActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("responseURL", owner.goods.walletUrl);
						intent.putExtras(bundle);
						try
						{
							owner.goods.context.startActivity(intent);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			
			}
			else
			{
				owner.goods.hintBox("购买失败，请重新购买");
				
			}
	
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
}
