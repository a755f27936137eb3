package fido;

/**
 * Base type of the configs registered with BaseFidoClient.registerConfig.
 */
public abstract class FidoConfig {
}
