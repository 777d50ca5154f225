package com.garvevik.relaxing;

import android.content.Context;
import android.widget.Toast;

public class Market161618 {
    public Market161618() {
    }

    public void runIntent(Context context) {
        String string = context.getApplicationContext().getResources().getString(R.string.Market161618_sublink);
        if (MarketLauncher.isAmazonMarket()) {
            String generateAmazonMarketURI = MarketLauncher.getAmazonAppId(string);
            // An empty Amazon id shows a toast and opens nothing.
            if (generateAmazonMarketURI.length() <= 0) {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
                return;
            }
            String marketUri = "amzn://apps/" + generateAmazonMarketURI;
            String httpUri = "http://www.amazon.com/gp/mas/dl/" + generateAmazonMarketURI;
            MarketLauncher.openMarket(context, marketUri, httpUri);
            return;
        }
        if (MarketLauncher.isHttpOnlyMarket()) {
            String generateAmazonHttpURI = MarketLauncher.getHttpMarketLink(context, string);
            // A null or empty link returns without opening anything and shows no toast.
            if (generateAmazonHttpURI != null && !generateAmazonHttpURI.equals("")) {
                MarketLauncher.openMarket(context, generateAmazonHttpURI, generateAmazonHttpURI);
                return;
            }
            return;
        }
        String marketUri = "market://" + string;
        String httpUri = "http://play.google.com/store/";
        if (string.startsWith("details?") || string.startsWith("developer?")) {
            httpUri = "http://play.google.com/store/apps/";
        } else if (string.startsWith("dev?")) {
            httpUri = "https://play.google.com/store/apps/";
        }

        MarketLauncher.openMarket(context, marketUri, httpUri + string);
    }
}
