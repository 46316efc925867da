package app.payment;

/**
 * The deployment named by deployment.type in env.properties.
 */
public enum DeploymentType
{
    DEVELOPMENT,
    /**
     * Enum valueOf matches constant names exactly, so the property text must be upper case.
     */
    PRODUCTION
}
