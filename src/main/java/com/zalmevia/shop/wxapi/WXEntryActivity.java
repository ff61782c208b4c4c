/*
 * Receives WeChat SDK callbacks and turns a successful WeChat login into a session in the shop's
 * web view. onCreate and onNewIntent pass the incoming intent to IWXAPI.handleIntent, which calls
 * onReq or onResp. A successful auth response starts a chain of three asynchronous POSTs: the auth
 * code is exchanged for an access token, the token fetches the user profile, and the profile is
 * sent to the shop's login endpoint. The endpoint's answer becomes a load_url broadcast limited to
 * this app's package, while share results go to the parent WXCallbackActivity.
 */
package com.zalmevia.shop.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.zalmevia.shop.MainActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler{
	private IWXAPI api;
	/**
	 * Toast text. The auth success path sets it only when it is empty, so an earlier message would
	 * be kept.
	 */
	private String result="";
	/**
	 * URL templates whose uppercase placeholders are filled in by getCodeRequest and
	 * getUserInfoUrl.
	 */
	private String GetCodeRequest ="https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
	private String GetUserInfo ="https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api= WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",false);
		// Dispatches the launching intent to onReq or onResp.
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.i("req",req.openId);
		// Requests coming from WeChat are only logged, and then the activity closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:

				switch (resp.getType()) {
					case ConstantsAPI.COMMAND_SENDAUTH:

						if (result.equals("")) {
							result = "发送成功";
						}
						Toast.makeText(WXEntryActivity.this, result, Toast.LENGTH_SHORT).show();
						// The one-time code from the auth response is the input for the token
						// exchange.
						String code=((SendAuth.Resp)resp).code;
						String get_access_token=getCodeRequest(code);
						OkHttpUtils.post()
								.url(get_access_token)
								.build()
								.execute(new StringCallback() {
									@Override
									public void onError(Call call, Exception e, int id) {
										Toast.makeText(WXEntryActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
									}
									@Override
									public void onResponse(String response, int id) {
										try {
											JSONObject tokenObj=new JSONObject(response);
											String accessToken=tokenObj.optString("access_token");
											String openId=tokenObj.optString("openid");
											// optString returns an empty string for a missing key,
											// so a reply without access_token, such as an error
											// reply, ends the chain silently with no toast.
											if (accessToken!=null&&!accessToken.equals("")){
												String get_user_info_url=getUserInfoUrl(accessToken,openId);
												getUserInfo(get_user_info_url,accessToken);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});

						// finish runs right after the request is queued and before any reply
						// arrives, so the remaining steps run in the callbacks after the activity
						// has closed.
						finish();

						break;
					case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
						// Share results are left to the parent WXCallbackActivity.
						super.onResp(resp);
						finish();
						break;
				}



				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:

				result = "发送取消";
				Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = "发送被拒绝";
				Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				result = "发送返回";
				Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
				finish();
				break;
		}
	}
	/**
	 * Fetches the profile and forwards it, with the token, to loginToOur. getString throws for any
	 * missing field, which lands in the catch and shows the failure toast.
	 */
	private void getUserInfo(String user_info_url, final String accessToken) {
		OkHttpUtils.post().url(user_info_url)
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Toast.makeText(WXEntryActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response, int id) {
				Log.e("response==",response);
				try {
					JSONObject userObj=new JSONObject(response);
					String unionid=userObj.getString("unionid");
					String openid=userObj.getString("openid");
					String nickname=userObj.getString("nickname");
					String headimgurl=userObj.getString("headimgurl");
					String sex=userObj.getString("sex");
					loginToOur(unionid,openid,accessToken,headimgurl,nickname,sex);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(WXEntryActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Posts the WeChat identity to the shop login endpoint, prefixing the union id with weixin_ as
	 * bind_id. Status 210 passes the server's data.url on. Status 200 builds a checkLogin.php URL
	 * from the returned key, user id, account name and password, each URL-encoded, with SHOP_URL
	 * appended unencoded as the callback. Any other status shows the failure toast.
	 */
	private void loginToOur(final String unionid, String openid, String access_token, String headimgurl, String nickname, String sex) {
		OkHttpUtils.post().url(MainActivity.U_CENTER + MainActivity.LOGIN)
				.addParams("bind_id", "weixin_" + unionid)
				.addParams("access_token", access_token)
				.addParams("openid", openid)
				.addParams("bind_avator", headimgurl)
				.addParams("bind_nickname", nickname)
				.addParams("bind_gender", sex)
				.addParams("type", "weixin")
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Toast.makeText(WXEntryActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response, int id) {
				try {
					JSONObject userObj=new JSONObject(response);
					int status=userObj.getInt("status");
					Intent intent=new Intent();
					// setPackage keeps the load_url broadcast inside this app.
					intent.setPackage(getPackageName());
					if (status==210){
						String url=userObj.getJSONObject("data").getString("url");
						intent.setAction("load_url");
						intent.putExtra("url",url);
						sendBroadcast(intent);

					}else if (status==200){
						JSONObject object=userObj.getJSONObject("data");
						String k=object.getString("k");
						String u=object.getString("user_id");
						String user_name=object.getString("user_name");
						String user_pass=object.getString("password");
						String url=MainActivity.U_CENTER + "/checkLogin.php?ks="
								+ urlEnodeUTF8(k) + "&us="
								+ urlEnodeUTF8(u) + "&user_account=" +
								urlEnodeUTF8(user_name) + "&user_password="
								+ urlEnodeUTF8(user_pass) + "&callback=" + MainActivity.SHOP_URL;
						intent.setAction("load_url");
						intent.putExtra("url",url);
						sendBroadcast(intent);
					}else {
						Toast.makeText(WXEntryActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Parse errors here are only printed, with no toast shown.
					e.printStackTrace();
				}
			}
		});



	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see the new intent before it is dispatched.
		setIntent(intent);
		api.handleIntent(intent, this);
		finish();
	}

	/**
	 * Fills the token URL placeholders with URL-encoded values, so code abc gives
	 * ...&code=abc&grant_type=authorization_code. replace is case-sensitive, so the lowercase code
	 * in authorization_code is left alone.
	 */
	private String getCodeRequest(String code) {
		GetCodeRequest  =  GetCodeRequest.replace("APPID", urlEnodeUTF8("YOUR_WX_APP_ID"));
		GetCodeRequest  =  GetCodeRequest.replace("SECRET",urlEnodeUTF8("YOUR_WX_APP_SECRET"));
		GetCodeRequest  =  GetCodeRequest.replace("CODE",urlEnodeUTF8(code));
		return GetCodeRequest;
	}

	/**
	 * Fills the encoded access token and open id into the profile URL template.
	 */
	private String getUserInfoUrl(String access_token, String openid) {
		GetUserInfo  =  GetUserInfo.replace("ACCESS_TOKEN", urlEnodeUTF8(access_token));
		GetUserInfo  =  GetUserInfo.replace("OPENID",urlEnodeUTF8(openid));
		return GetUserInfo;
	}
	/**
	 * URL-encodes with UTF-8, turning a b&c into a+b%26c. If encoding throws, the stack trace is
	 * printed and the input is returned unchanged.
	 */
	private String urlEnodeUTF8(String value) {
		String result=value;
		try {
			result=URLEncoder.encode(value,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
