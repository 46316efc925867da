/*
 * Holds the state of one payment attempt as a serializable object. The constructor reads merchant
 * credentials, currency, country, test overrides and two flags from the launching Intent's extras.
 * Price, product, network codes, handset data, transaction id and display colours are filled in
 * later through setters. The derived accessors combine fields: getMsisdnOrTest prefers the test
 * number, createProgressUrl builds a progress address from the hostname, transaction id, merchant
 * id and API key, and getTheme packs the three display settings into a new PanelConfig. Messages
 * are collected in a copy-on-write list that callers obtain and change directly.
 */
package app.payment;

import android.content.Intent;

import handset.HandsetData;
import handset.PanelConfig;
import progress.ProgressView;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class PaymentRequest
    implements Serializable
{
    /**
     * Copy-on-write, so readers iterating the list see a stable snapshot while other threads
     * append. It is created once in the constructor and never replaced.
     */
    private CopyOnWriteArrayList<String> messages;

    private String mcc;
    private String mnc;
    private String testNetwork;
    private String country;
    private String msisdn;
    private String priceIncSalesTax;
    private String productDescription;
    private String currency;
    private String imsi;
    private String apiKey;
    private String merchantId;
    private String trxId;
    private String serviceId;
    private String testMsisdn;
    private String subMerchantName;
    private String subMerchantId;
    private String shortText;
    private String rowRef;
    private HandsetData handsetData;
    private boolean debugLogs;
    private boolean offlineDemoMode;
    private String pinText;
    private String progressHostname;

    /**
     * These display settings have no getters and are read only through getTheme.
     */
    private String backgroundColor;
    private String textColor;
    private String spinnerType;

    /**
     * String extras missing from the Intent stay null, and the two boolean extras fall back to
     * false. Every other field stays null until its setter is called.
     */
    public PaymentRequest(Intent intent)
    {
        merchantId = intent.getStringExtra("com.garsafen.mobile.android.merchant-id");
        apiKey = intent.getStringExtra("com.garsafen.mobile.android.api-key");
        serviceId = intent.getStringExtra("com.garsafen.mobile.android.service-id");
        currency = intent.getStringExtra("com.garsafen.mobile.android.currency");
        testMsisdn = intent.getStringExtra("com.garsafen.mobile.android.test-msisdn");
        testNetwork = intent.getStringExtra("com.garsafen.mobile.android.test-network");
        country = intent.getStringExtra("com.garsafen.mobile.android.country");
        debugLogs = intent.getBooleanExtra("com.garsafen.mobile.android.debug-logs", false);
        offlineDemoMode = intent.getBooleanExtra("com.garsafen.mobile.android.offline-demo-mode", false);
        messages = new CopyOnWriteArrayList<String>();
    }

    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    // Getters and Setters
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    public final String createProgressUrl()
    {
        // Call this only after setProgressHostname and setTrxId; otherwise null values are passed
        // to buildProgressUrl.
        return ProgressView.buildProgressUrl(progressHostname, trxId, merchantId, apiKey);
    }

    public final String getApiKey()
    {
        return apiKey;
    }

    public final String getMerchantId()
    {
        return merchantId;
    }

    public final String getServiceId()
    {
        return serviceId;
    }

    public final String getPriceIncSalesTax()
    {
        return priceIncSalesTax;
    }

    public final void setPriceIncSalesTax(final String priceIncSalesTax)
    {
        this.priceIncSalesTax = priceIncSalesTax;
    }

    public final String getProductDescription()
    {
        return productDescription;
    }

    public final void setProductDescription(final String productDescription)
    {
        this.productDescription = productDescription;
    }

    public final String getCurrency()
    {
        return currency;
    }

    public final String getCountry()
    {
        return country;
    }

    public final void setCountry(final String country)
    {
        this.country = country;
    }

    public final String getTestNetwork()
    {
        return testNetwork;
    }

    public final String getMsisdnOrTest()
    {
        // A non-null test number always wins, even when a real msisdn has been set. For example,
        // if the test-msisdn extra was present and setMsisdn was also called, the test value is
        // returned.
        return testMsisdn != null ? testMsisdn : msisdn;
    }

    public final void setMsisdn(final String msisdn)
    {
        this.msisdn = msisdn;
    }

    public final String getTrxId()
    {
        return trxId;
    }

    public final void setTrxId(String trxId)
    {
        this.trxId = trxId;
    }

    public final String getMcc()
    {
        return mcc;
    }

    public final void setMcc(final String mcc)
    {
        this.mcc = mcc;
    }

    public final String getMnc()
    {
        return mnc;
    }

    public final void setMnc(final String mnc)
    {
        this.mnc = mnc;
    }

    public final String getImsi()
    {
        return imsi;
    }

    public final void setImsi(final String imsi)
    {
        this.imsi = imsi;
    }

    public final void setHandsetData(final HandsetData handsetData)
    {
        this.handsetData = handsetData;
    }

    public final HandsetData getHandsetData()
    {
        return handsetData;
    }

    public final String getRowRef()
    {
        return rowRef;
    }

    public final void setRowRef(final String rowRef)
    {
        this.rowRef = rowRef;
    }

    public final void setSubMerchantName(final String subMerchantName)
    {
        this.subMerchantName = subMerchantName;
    }

    public final String getSubMerchantName()
    {
        return subMerchantName;
    }

    public final String getSubMerchantId()
    {
        return subMerchantId;
    }

    public final void setSubMerchantId(final String subMerchantId)
    {
        this.subMerchantId = subMerchantId;
    }

    public final void setShortText(final String shortText)
    {
        // Caps the text at 100 characters. A 150-character input keeps characters 0 to 99, while
        // null and inputs of 100 characters or fewer come through unchanged.
        this.shortText = shortText != null && shortText.length() >= 100 ? shortText.substring(0, 100) : shortText;
    }

    public final String getShortText()
    {
        return shortText;
    }

    public final boolean isDebugLogs()
    {
        return debugLogs;
    }

    public final boolean isOfflineDemoMode()
    {
        return offlineDemoMode;
    }

    public final void setProgressHostname(final String progressHostname)
    {
        this.progressHostname = progressHostname;
    }

    /**
     * Returns the live list, not a copy, so additions made by any holder are visible to all. The
     * copy-on-write type keeps concurrent iteration from throwing.
     */
    public final CopyOnWriteArrayList<String> getMessages()
    {
        return messages;
    }

    public final void setPinText(final String pinText)
    {
        this.pinText = pinText;
    }

    public final String getPinText()
    {
        return pinText;
    }

    public final void setBackgroundColor(final String backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    public final void setTextColor(final String textColor)
    {
        this.textColor = textColor;
    }

    public final void setSpinnerType(final String spinnerType)
    {
        this.spinnerType = spinnerType;
    }

    public final PanelConfig getTheme()
    {
        // Builds a fresh PanelConfig on each call from the current colour and spinner fields, so
        // later setter calls affect only themes created afterwards.
        return new PanelConfig(backgroundColor, textColor, spinnerType);
    }
}
