/*
 * Holds the server settings read by the FIDO client. Instances are made only through Builder,
 * whose setters each store one value and return the builder for chaining. build copies the five
 * builder values into a new ServerConfig, and any value never set stays null.
 */
package obvirex;

import fido.FidoConfig;

public class ServerConfig extends FidoConfig {
	private String host;
    private String systemId;
    private String tenant;
    private String clientId;
    private String authKey;
    /**
     * Fixed base address returned by getServerUrl; neither the constructor nor the builder changes
     * it.
     */
    private String serverUrl = "https://ncp-nexsign.zennelor.com/nexsign-server/";
	/**
	 * Private, so Builder.build is the only way to create an instance.
	 */
	private ServerConfig(Builder builder) {
	    host = builder.host;
	    systemId = builder.systemId;
	    tenant = builder.tenant;
	    clientId = builder.clientId;
	    authKey = builder.authKey;
	}
	
	public String getSystemId() {
		return systemId;
	}
	
	public String getClientId() {
		return clientId;
	}
	
	public String getHost() {
		return host;
	}
    
	public String getAuthKey() {
		return authKey;
	}
	
	public String getTenant() {
		return tenant;
	}

	public String getServerUrl() { return serverUrl; }

	public static class Builder {
		private String host;
		private String systemId;
	    private String tenant;
	    private String clientId;
	    private String authKey;

	    public ServerConfig build() {
	      return new ServerConfig(this);
	    }

	    public Builder setSystemId(String systemId) {
	      this.systemId = systemId;

	      return this;
	    }

	    public Builder setClientId(String clientId) {
	      this.clientId = clientId;

	      return this;
	    }

	    public Builder setHost(String host) {
	      this.host = host;

	      return this;
	    }
	    
	    public Builder setAuthKey(String authKey) {
		      this.authKey = authKey;

		      return this;
	    }
	    
	    public Builder setTenant(String tenant) {
		      this.tenant = tenant;

		      return this;
		}
  }
}
