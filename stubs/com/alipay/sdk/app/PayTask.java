// Stand-in for the Alipay SDK's PayTask (billing service, not available here):
// recognises Alipay H5 pay URLs and answers "unpaid" unless a test says otherwise.
package com.alipay.sdk.app;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.app.Activity;
import com.alipay.sdk.util.H5PayResultModel;
import java.net.URI;
import java.net.URLDecoder;

public class PayTask {
    private static volatile boolean paid; // only tests call setPaid

    public PayTask(Activity activity) {
    }

    public static void setPaid(boolean value) {
        paid = value;
    }

    public String fetchOrderInfoFromH5PayUrl(String url) {
        try {
            URI uri = new URI(url);
            String host = String.valueOf(uri.getHost()), query = uri.getRawQuery();
            boolean alipay = host.equals("alipay.com") || host.endsWith(".alipay.com");
            return alipay && param(query, "out_trade_no") != null ? query : "";
        } catch (Exception e) {
            return ""; // null or unparseable url
        }
    }

    /**
     * Unlike the real SDK, which runs an Alipay payment, this stub pays nothing: it answers 9000
     * with the decoded return_url after setPaid(true), else 6001.
     */
    public H5PayResultModel h5Pay(String orderInfo, boolean showLoading) {
        H5PayResultModel m = new H5PayResultModel();
        m.setResultCode(paid ? "9000" : "6001");
        m.setReturnUrl(paid ? param(orderInfo, "return_url") : null);
        return m;
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), UTF_8);
        }
        return null;
    }
}
