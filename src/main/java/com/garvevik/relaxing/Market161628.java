package com.garvevik.relaxing;

import android.content.Context;
import android.widget.Toast;

public class Market161628 {
	public Market161628() {
	}
	public void runIntent(Context myApp) {
		 
		String id = myApp.getApplicationContext().getResources().getString(R.string.Market161628_sublink);
		
	    if (MarketLauncher.isAmazonMarket())
	    {
	    	String appId = MarketLauncher.getAmazonAppId(id);
		    // An empty Amazon id opens nothing and shows the unable_to_open_market_link toast
		    // instead.
		    if (appId.length() > 0) {
		      String insideMarketUri = "amzn://apps/" + appId;
		      String outsideMarketUri = "http://www.amazon.com/gp/mas/dl/" + appId;
		      MarketLauncher.openMarket(myApp, insideMarketUri, outsideMarketUri);
		    } else {
		      Toast.makeText(myApp,R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
		     }
	    } else if (MarketLauncher.isHttpOnlyMarket())
	    {
	      String httpLink = MarketLauncher.getHttpMarketLink(myApp, id);
	      // A null or empty HTTP link does nothing, with no toast; otherwise the same link fills
	      // both URI arguments.
	      if ((httpLink != null) && (!httpLink.equals(""))) {
	        MarketLauncher.openMarket(myApp, httpLink, httpLink);
	      }
	    } else {
	      String insideMarketUri = "market://" + id;
	      String outsideMarketUri = "http://play.google.com/store/";
	      if ((id.startsWith("details?")) || (id.startsWith("developer?")))
	        outsideMarketUri = "http://play.google.com/store/apps/";
	      else if (id.startsWith("dev?"))
	        outsideMarketUri = "https://play.google.com/store/apps/";
	      outsideMarketUri = outsideMarketUri + id;
	      MarketLauncher.openMarket(myApp, insideMarketUri, outsideMarketUri);
	    }
    }
}
