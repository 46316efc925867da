/*
 * Signs request URLs, decodes query strings and fetches provider answers: a caller signs
 * parameters with sign, then passes the URL to execute or executeVerify, which send a GET and hand
 * the body to parse. parse picks the response class from the root element and fills it from the
 * root's children, with skip discarding what is nested in each action element. Failures inside
 * execute, from a non-200 status to malformed XML, end as a logged warning and a null result.
 */
package http;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import logging.AppLogger;

import prepare.ClientAction;
import prepare.PrepareResponse;

import result.ActivityResponse;

import signing.RequestSigner;

import status.VerifyResponse;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Talks to the payment provider: signs requests with the merchant's API key, sends them as GET
 * and reads the XML answer. The root element names the answer: prepare-response, verify-response
 * or any other for a plain result.
 */
public final class HttpHandler
{
    private static final String TAG = "Http Handler";
    /**
     * Applies to both connecting and reading, so each phase can wait up to 30 seconds.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    private final String apiKey;

    public HttpHandler(String apiKey)
    {
        this.apiKey = apiKey;
    }

    /**
     * @return the URL with the parameters and their signature
     */
    public String sign(String url, Map<String, String> parameters)
    {
        return RequestSigner.signRequest(url, parameters, apiKey);
    }

    /**
     * @return the decoded parameters of a query, in their order; the map may be changed
     */
    public Map<String, String> parseQuery(String query)
    {
        // A LinkedHashMap keeps first-seen order; a repeated name keeps its first position but
        // takes the later value. For "a=1&&b&a=2" the empty pair is skipped and the result is
        // {a=2, b=""}.
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        for (String pair : query.split("&"))
        {
            if (pair.length() == 0)
            {
                continue;
            }
            // Only the first '=' splits, so "k=x=y" gives name k and value "x=y".
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // Decoding after splitting keeps %26 and %3D inside names and values from acting as
            // separators; '+' decodes to a space.
            parameters.put(decode(name), decode(value));
        }
        return parameters;
    }

    /**
     * @return the provider's answer, or null when it could not be had or read
     */
    public ActivityResponse execute(String signedUrl)
    {
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(signedUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("GET");
            // Any status other than 200, even another 2xx code, is treated as a failure.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK)
            {
                AppLogger.warn(TAG, "HTTP status " + status);
                return null;
            }
            InputStream in = connection.getInputStream();
            try
            {
                return parse(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception e)
        {
            // Catching Exception also covers bad URLs and XML parse errors, so the caller sees
            // only null.
            AppLogger.warn(TAG, "Request failed: " + e);
            return null;
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    /**
     * Sends a progress check.
     */
    public ActivityResponse executeVerify(String url)
    {
        return execute(url);
    }

    private static ActivityResponse parse(InputStream in) throws Exception
    {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        // Moves past the prolog and whitespace to the root start tag; other content there makes
        // nextTag throw.
        parser.nextTag();
        String root = parser.getName();
        ActivityResponse response;
        if ("prepare-response".equals(root))
        {
            response = new PrepareResponse();
        }
        else if ("verify-response".equals(root))
        {
            response = new VerifyResponse();
        }
        else
        {
            response = new ActivityResponse();
        }
        // Each pass reads one child of the root; the loop ends when nextTag reaches the root's end
        // tag.
        while (parser.nextTag() == XmlPullParser.START_TAG)
        {
            String name = parser.getName();
            if ("actions".equals(name))
            {
                while (parser.nextTag() == XmlPullParser.START_TAG)
                {
                    // Missing attributes come back null; actions in a non-prepare answer are read
                    // but dropped.
                    ClientAction action = new ClientAction(parser.getAttributeValue(null, "type"));
                    action.setTarget(parser.getAttributeValue(null, "target"));
                    action.setUrl(parser.getAttributeValue(null, "url"));
                    action.setBody(parser.getAttributeValue(null, "body"));
                    action.setId(parser.getAttributeValue(null, "id"));
                    action.setLabel(parser.getAttributeValue(null, "label"));
                    action.setHint(parser.getAttributeValue(null, "hint"));
                    action.setPattern(parser.getAttributeValue(null, "pattern"));
                    if (response instanceof PrepareResponse)
                    {
                        ((PrepareResponse) response).getActions().add(action);
                    }
                    // Consumes the action element and anything nested in it, so the next nextTag
                    // lands on a sibling or the end of actions.
                    skip(parser);
                }
            }
            else if ("dialogs".equals(name))
            {
                while (parser.nextTag() == XmlPullParser.START_TAG)
                {
                    String key = parser.getAttributeValue(null, "name");
                    // nextText leaves the parser on the element's end tag; a dialog holding child
                    // elements makes it throw and fails the whole call.
                    response.addDialog(key, parser.nextText());
                }
            }
            else
            {
                // Any other child is stored under its tag name and must hold text only.
                response.setValue(name, parser.nextText());
            }
        }
        return response;
    }

    private static void skip(XmlPullParser parser) throws Exception
    {
        // Starts at 1 because the parser already sits on a start tag. For <a><b/></a>: <b> raises
        // it to 2, </b> lowers it to 1, </a> to 0, and the loop ends.
        int depth = 1;
        while (depth > 0)
        {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG)
            {
                depth++;
            }
            else if (event == XmlPullParser.END_TAG)
            {
                depth--;
            }
        }
    }

    private static String decode(String s)
    {
        try
        {
            return URLDecoder.decode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is always supported by Java, so this only converts the checked exception.
            throw new IllegalStateException(e);
        }
    }
}
