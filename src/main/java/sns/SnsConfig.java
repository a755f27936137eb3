package sns;

/**
 * Base type of the SNS configs registered with SnsLoginManager.registerConfig.
 */
public abstract class SnsConfig {
}
