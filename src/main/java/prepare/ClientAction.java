package prepare;

import com.garsafen.mobile.android.ui.InputPrompt;

/**
 * One opt-in step of a prepare response: its type (SEND_MO, WAIT_FOR_MT, WAIT_FOR_MT_PIN, HTTP,
 * SEND_PIN, START_PROGRESS_CHECK or INPUT...), the MT sender it waits for, the SMS destination or
 * URL, the SMS body or PIN pattern, and for input steps the prompt.
 */
public final class ClientAction implements InputPrompt
{
    /**
     * Only the type is fixed. Every other field stays null until set, so readers must allow null.
     */
    private final String type;
    private String target;
    private String url;
    private String body;
    private String id;
    private String label;
    private String hint;
    private String pattern;

    public ClientAction(String type)
    {
        this.type = type;
    }

    @Override
    public String getType()
    {
        return type;
    }

    public String getTarget()
    {
        return target;
    }

    public void setTarget(String target)
    {
        this.target = target;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getBody()
    {
        return body;
    }

    public void setBody(String body)
    {
        this.body = body;
    }

    @Override
    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    @Override
    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    @Override
    public String getHint()
    {
        return hint;
    }

    public void setHint(String hint)
    {
        this.hint = hint;
    }

    @Override
    public String getPattern()
    {
        return pattern;
    }

    public void setPattern(String pattern)
    {
        this.pattern = pattern;
    }
}
