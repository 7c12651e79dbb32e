/*
 * Connects the game layer to Google in-app billing through IabHelper and to Google Play Games
 * sign-in, achievements and leaderboards, and reports results back through SendMessage. Initialize
 * sets up the billing helper, UnityQueryInventory and UnityLaunchPurchase start async requests,
 * and each owned or newly bought purchase is stored in m_PurchaseArray under a fresh integer index
 * and announced. The caller later passes that index to UnityConsumeFinished, which removes the
 * entry and consumes it; a successful consume is announced in turn. The GoogleApiClient connects
 * in onStart_impl and disconnects in onStop_impl, and mIsLoginGoogle, set only in onConnected,
 * gates every Games call.
 */
package com.Lanvenia.ToyWar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.example.android.trivialdrivesample.util.SkuDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.games.basegameutils.BaseGameUtils;
import com.jirbo.adcolony.AdColony;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends CommonActivity implements GoogleApiClient.ConnectionCallbacks , GoogleApiClient.OnConnectionFailedListener
{
	// 定义支付帮助类
	private IabHelper m_Helper;
	/**
	 * Counter behind GetFreeIndex; it is incremented before use, so the first index handed out is
	 * 1.
	 */
	private Integer m_Index = 0;
	
	/**
	 * Function names passed to SendMessage to tell the receiver which kind of result the payload
	 * carries.
	 */
	private static final String UnityFunctionSkuListFinished = "UnitySkuListFinished";	//结束查询
	private static final String UnityFunctionPurchaseFinished = "UnityPurchaseFinished";	//交易成功
	private static final String UnityFunctionConsumeFinished = "UnityConsumeFinished"; //消耗完成
	
    /**
     * Request code for launchPurchaseFlow; its activity result reaches the helper through
     * handleActivityResult in onActivityResult.
     */
    private static final int RC_REQUEST = 10001;
    private GoogleApiClient mGoogleApiClient;
    private static int RC_SIGN_IN = 9001;
    private static int RC_UNUSED = 5001;
    /**
     * True while a sign-in resolution started by onConnectionFailed is pending, so further
     * failures do not launch a second one.
     */
    private boolean mResolvingConnectionFailure = false;
    /**
     * Lets the first connection failure start the sign-in resolution without a user click; cleared
     * after that first attempt.
     */
    private boolean mAutoStartSignInflow = true;
    private boolean mSignInClicked = false;
    /**
     * Set by onConnected and cleared on stop or suspend; the achievement and leaderboard methods
     * return early while it is false.
     */
    private boolean mIsLoginGoogle = false;

	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Purchase> m_PurchaseArray = new HashMap<Integer, Purchase>();
	
	protected void onCreate_impl() {
    	mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
	}
    protected void onStart_impl() {
        mGoogleApiClient.connect();
    }
    protected void onStop_impl() {
        // The client is no longer connected, so Games calls must be blocked until onConnected runs
        // again.
        mGoogleApiClient.disconnect();
        mIsLoginGoogle = false;
    }
    
    protected void onResume_impl() {
    	AdColony.resume(this);
    }
    
    protected void onPause_impl() {
    	AdColony.pause();
    }
    
	protected void onDestroy_impl()
    {
		try {
	        // Releases the billing service connection; any exception during disposal is ignored so
	        // destruction continues.
	        if (m_Helper != null) { m_Helper.dispose(); m_Helper = null;}
		} catch(Exception e) { }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger("onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (requestCode == RC_SIGN_IN)
		{
			// Clearing both flags lets a later connection failure start a new resolution.
			mSignInClicked = false;
			mResolvingConnectionFailure = false;
			if (resultCode == RESULT_OK) {
				mGoogleApiClient.connect();
			} else {
				BaseGameUtils.showActivityResultError(this,requestCode,resultCode, "Failed to sign in. Please check your network connection and try again.");
			}
		}
		else
		{
			if (requestCode == RC_UNUSED) {
				Logger("GoogleGotoLeaderboards resultCode is : " + resultCode );
			}
		}
		// Every result is also offered to the helper, which completes the RC_REQUEST purchase flow
		// and fires mPurchaseFinishedListener.
		if (m_Helper != null) { if (m_Helper.handleActivityResult(requestCode, resultCode, data)) { Logger("onActivityResult handled by IABUtil."); } }
	}
	
	public void Initialize(final String base64PublicKey , final boolean logopen)
	{
		// Work is posted to the main looper, so this returns before setup finishes and any caller
		// thread may use it.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try
				{
			        m_Helper = new IabHelper(MainActivity.this, base64PublicKey);  
			        m_Helper.enableDebugLogging(logopen);
			        m_Helper.startSetup(new IabHelper.OnIabSetupFinishedListener() { public void onIabSetupFinished(IabResult result)  
		            {  
		                Logger("Problem setting up in-app billing: " + result);
		                
		                // 当IAB初始化失败
		                if (!result.isSuccess())  
		                {  
		                    Logger("Problem setting up in-app billing: " + result);  
		                    return;  
		                }  
		            } });  
				}catch(Exception e) { Logger("Initialize is error : " + e.toString()); }
			}});
	}
	
	//结束查询 
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
	    // On success, pending purchases are re-registered and reported first, then each SKU's
	    // details JSON is sent as its own message.
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory)
	    {
	    	if (m_Helper == null) { Logger("请求未完成订单和商品列表失败 m_Helper == null"); return; }
	        // 当查询失败
	        if (result.isFailure()) { Logger("请求未完成订单和商品列表失败 " + result); }
	        else 
	        { 
	        	Logger("请求未完成订单和商品列表成功"); 
	        	List<Purchase> purchaseList = inventory.getAllPurchases();
	        	for(Purchase it : purchaseList) {
	        		PurchaseFinished(it);
	        	}
	        	List<SkuDetails> skuList = inventory.getAllSkuDetails();
	        	for(SkuDetails it : skuList) {
	        		SendMessage(UnityFunctionSkuListFinished, it.getJson());
	        	}
	        }
	    }
	};
	
	public void UnityQueryInventory(final String items)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try
				{
		            // 更新已购买商品列表 
		            Logger("请求未完成的交易和商品列表");  
		            
		            // 加载商品列表（以分号分隔）
		            ArrayList<String> SkuArray = new ArrayList<String>();  
		            // Items are separated by semicolons, e.g. "a;b" gives the list [a, b]; passing
		            // true asks the helper to fetch SKU details too.
		            Collections.addAll(SkuArray, items.split(";"));  
		            m_Helper.queryInventoryAsync(true, SkuArray, mGotInventoryListener);  
				}catch(Exception e) { Logger("UnityQueryInventory is error : " + e.toString()); }
			}});
	}
	
	private Integer GetFreeIndex()
	{
		m_Index += 1;
		return m_Index;
	}
	
	public void UnityConsumeFinished(final int index)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try
				{
					Logger("完成交易 : " + index);
			        // Unknown or already consumed indexes are ignored, so a repeated call with the
			        // same index does not consume twice.
			        if (m_PurchaseArray.containsKey(index) == false) { return; }
			        Purchase it = m_PurchaseArray.get(index);
			        Logger("完成交易 : " + it);
					// The entry is removed before consumeAsync, so it is gone even if the consume
					// later fails.
					m_PurchaseArray.remove(index);
		            m_Helper.consumeAsync(it, mConsumeFinishedListener);
				}catch(Exception e) { Logger("UnityLaunchPurchase is error : " + e.toString()); }
			}});
	}
	
	private void PurchaseFinished(Purchase purchase)
	{
		Integer index = GetFreeIndex();
		Logger("支付完成 index: " + index + " , " + purchase);
		m_PurchaseArray.put(index, purchase);
		// Fields are joined with colons in the order index, SKU, payload, item type, signature,
		// original JSON; the JSON is last because it may itself contain colons.
		SendMessage(UnityFunctionPurchaseFinished, index  + ":" + purchase.getSku() + ":" + purchase.getDeveloperPayload() + ":" + purchase.getItemType() + ":" + purchase.getSignature() + ":" + purchase.getOriginalJson());
	}
	
	public void UnityLaunchPurchase(final String goodsId, final String extraData)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try
				{
					// 启动支付流程（异步），当交易完成或失败时UI通知Activity。
					Logger("启动购买  goodid= " + goodsId + ", extraData= " + extraData);
					// extraData is the developer payload; it comes back through
					// getDeveloperPayload in the purchase and consume messages.
					m_Helper.launchPurchaseFlow(MainActivity.this, goodsId, RC_REQUEST, mPurchaseFinishedListener,  extraData);
				}catch(Exception e) { Logger("UnityLaunchPurchase is error : " + e.toString()); }
			}});
	}
	
	private void ConsumeFinished(Purchase purchase)
	{
		// Payload is "sku:payload", with no index, since the entry was already removed from
		// m_PurchaseArray.
		SendMessage(UnityFunctionConsumeFinished, purchase.getSku() + ":" + purchase.getDeveloperPayload());
	}
	
	// 定义下订单侦听器
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {  
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase)  
	    {  
	    	Logger("交易完成返回: " + result + ", purchase: " + purchase);  
	        // A null helper means the activity was destroyed, so late callbacks are dropped.
	        if (m_Helper == null) return;  
	        // 当购买失败 
	        if (result.isFailure()) { Logger("Error purchasing: " + result); return;}  
	        PurchaseFinished(purchase);
	    }  
	};  
	
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {  
	    public void onConsumeFinished(Purchase purchase, IabResult result) {  
	    	Logger("消耗完成. Purchase: " + purchase + ", result: " + result);  
	        if (m_Helper == null) return;  
	        // 当消费成功 
	        if (result.isSuccess()) {ConsumeFinished(purchase); } 
	        else { Logger("Error while consuming: " + result); }  
	    }  
	};
    public void ReportAchievement_LV(int lv ,int point) {
        if(!mIsLoginGoogle)
        {
            return;
        }
        Logger("ReportAchievement_LV level:"+lv +" point:" + point);
        // Only the exact levels 10, 20, 30, 40, 50 and 60 unlock an achievement; any other value,
        // such as 25, does nothing.
        if(lv == 10)
        {
            Games.Achievements.unlock(mGoogleApiClient,"CgkIgqLy8Y4PEAIQAQ");
        }
        else if(lv == 20)
        {
            Games.Achievements.unlock(mGoogleApiClient,"CgkIgqLy8Y4PEAIQAg");
        }
        else if(lv == 30)
        {
            Games.Achievements.unlock(mGoogleApiClient,"CgkIgqLy8Y4PEAIQAw");
        }
        else if(lv == 40)
        {
            Games.Achievements.unlock(mGoogleApiClient,"CgkIgqLy8Y4PEAIQBA");
        }
        else if(lv == 50)
        {
            Games.Achievements.unlock(mGoogleApiClient,"CgkIgqLy8Y4PEAIQBQ");
        }
        else if(lv == 60)
        {
            Games.Achievements.unlock(mGoogleApiClient,"CgkIgqLy8Y4PEAIQBg");
        }
    }

    public void OnShowAchievement() {
        if(!mIsLoginGoogle)
        {
            return;
        }
        startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), 1);
    }

    public void ReportLeaderboard(int point) {
        if(!mIsLoginGoogle)
        {
            return;
        }
        Logger("ReportLeaderboard   point:"+ point);
        // The same leaderboard ID is used by OnShowLeaderboard.
        Games.Leaderboards.submitScore(mGoogleApiClient, "CgkIgqLy8Y4PEAIQBw", point);
    }

    public void OnShowLeaderboard() {
        Logger("OnShowLeaderboard -1-");
        if(!mIsLoginGoogle)
        {
            return;
        }
        Logger("OnShowLeaderboard -2-");
        // A result for RC_UNUSED is only logged in onActivityResult.
        startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, "CgkIgqLy8Y4PEAIQBw"), RC_UNUSED);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger("onConnectionFailed -1-   code:" + connectionResult.getErrorCode() + "  string:"+connectionResult.toString());
        if (mResolvingConnectionFailure) {
            return;
        }
        // Automatic resolution happens once per activity; after that only a click flag set
        // elsewhere can trigger it.
        if (mSignInClicked || mAutoStartSignInflow){
            Logger("onConnectionFailed -2-");
            mAutoStartSignInflow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;
            // A false return means no resolution was started, so the flag is cleared to allow a
            // later retry; a started one ends in onActivityResult with RC_SIGN_IN.
            if (!BaseGameUtils.resolveConnectionFailure(this,mGoogleApiClient, connectionResult,RC_SIGN_IN,"There was an issue with sign in.  Please try again later.")) {
                Logger("onConnectionFailed -4-");
                mResolvingConnectionFailure = false;
            }
        }
        Logger("onConnectionFailed -3-");
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger("onConnected 登陆成功.");
        mIsLoginGoogle = true;
    }

    @Override
    public void onConnectionSuspended(int i) {
        mIsLoginGoogle = false;
        // Reconnects at once; onConnected sets mIsLoginGoogle again when the connection returns.
        mGoogleApiClient.connect();
        Logger("onConnectionSuspended");
    }
}
