/*
 * An AsyncTask that builds the prepare request from the PaymentRequest and optional handset data,
 * signs it for the URL given as its first argument, and runs it through HttpHandler in the
 * background. onPostExecute then classifies the result on the UI thread and posts it to the
 * payment activity's handler. On success, it stores the provider's trx-id on the PaymentRequest
 * before posting.
 */
package task;

import android.os.Handler;

import app.payment.PaymentRequest;

import handset.HandsetData;

import http.HttpHandler;

import logging.AppLogger;

import prepare.PrepareResponse;

import result.ActivityResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Prepares the transaction at the provider. The answer goes to the payment activity's handler:
 * 102 with the prepare response, 306 with a refusal, 301 when the provider could not be reached.
 */
public final class TransactionTask extends CancellableTask
{
    private final HttpHandler httpHandler;
    private final PaymentRequest transaction;
    private final Handler uiHandler;

    public TransactionTask(HttpHandler httpHandler, PaymentRequest transaction, Handler uiHandler)
    {
        this.httpHandler = httpHandler;
        this.transaction = transaction;
        this.uiHandler = uiHandler;
    }

    @Override
    protected ActivityResponse doInBackground(String... urls)
    {
        // execute must be called with the prepare URL as its first argument; urls[0] is used for
        // both the log line and the signed request.
        Map<String, String> params = new HashMap<String, String>();
        params.put("merchant-id", transaction.getMerchantId());
        params.put("service-id", transaction.getServiceId());
        params.put("currency", transaction.getCurrency());
        params.put("price-inc-salestax", transaction.getPriceIncSalesTax());
        params.put("product-description", transaction.getProductDescription());
        params.put("row-ref", transaction.getRowRef());
        params.put("sub-merchant-id", transaction.getSubMerchantId());
        params.put("sub-merchant-name", transaction.getSubMerchantName());
        params.put("short-text", transaction.getShortText());
        params.put("msisdn", transaction.getMsisdnOrTest());
        params.put("test-network", transaction.getTestNetwork());
        params.put("country", transaction.getCountry());
        params.put("mcc", transaction.getMcc());
        params.put("mnc", transaction.getMnc());
        params.put("imsi", transaction.getImsi());
        HandsetData handset = transaction.getHandsetData();
        if (handset != null)
        {
            // Handset parameters are added last, so any key they share with the ones above
            // replaces that value.
            params.putAll(handset.toParams());
        }
        AppLogger.info("Transaction Task", "Preparing transaction at " + urls[0]);
        return httpHandler.execute(httpHandler.sign(urls[0], params));
    }

    @Override
    protected void onPostExecute(ActivityResponse response)
    {
        // A task cancelled before this point posts nothing, so the activity gets no message after
        // cancelling it.
        if (isCancelled())
        {
            return;
        }
        if (response == null)
        {
            // A null response means no answer was obtained; 301 carries no object.
            uiHandler.obtainMessage(301).sendToTarget();
        }
        else if (response.getResultCode() != 0 || !(response instanceof PrepareResponse))
        {
            // A non-zero result code, or a success that is not a PrepareResponse, counts as a
            // refusal and is posted as 306 with the response.
            AppLogger.warn("Transaction Task", "Prepare refused: " + response.getResultCode() + " " + response.getMessage());
            uiHandler.obtainMessage(306, response).sendToTarget();
        }
        else
        {
            // The trx-id is stored before 102 is posted, so the handler already sees it on the
            // transaction. It is null when the response has no trx-id.
            transaction.setTrxId(((PrepareResponse) response).getString("trx-id"));
            uiHandler.obtainMessage(102, response).sendToTarget();
        }
    }
}
