package com.garvevik.relaxing;

import android.content.Context;
import android.widget.Toast;

public class Market161618 {
    public Market161618() {
    }

    public void runIntent(Context context) {
        String id = context.getApplicationContext().getResources().getString(R.string.Market161618_sublink);
        if (MarketLauncher.isAmazonMarket()) {
            String appId = MarketLauncher.getAmazonAppId(id);
            // An empty Amazon id opens nothing and shows the unable_to_open_market_link toast
            // instead.
            if (appId.length() <= 0) {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
                return;
            }
            String marketUri = "amzn://apps/" + appId;
            String httpUri = "http://www.amazon.com/gp/mas/dl/" + appId;
            MarketLauncher.openMarket(context, marketUri, httpUri);
            return;
        }
        if (MarketLauncher.isHttpOnlyMarket()) {
            String httpLink = MarketLauncher.getHttpMarketLink(context, id);
            // A null or empty HTTP link ends the call with no toast; otherwise both URI arguments
            // are the same link.
            if (httpLink != null && !httpLink.equals("")) {
                MarketLauncher.openMarket(context, httpLink, httpLink);
                return;
            }
            return;
        }
        String marketUri = "market://" + id;
        String httpUri = "http://play.google.com/store/";
        if (id.startsWith("details?") || id.startsWith("developer?")) {
            httpUri = "http://play.google.com/store/apps/";
        } else if (id.startsWith("dev?")) {
            httpUri = "https://play.google.com/store/apps/";
        }

        MarketLauncher.openMarket(context, marketUri, httpUri + id);
    }
}
