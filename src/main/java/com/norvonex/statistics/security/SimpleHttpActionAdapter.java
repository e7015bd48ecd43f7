/*
 * Turns pac4j action codes into Spark responses. 401 and 403 stop the request with rendered error
 * pages, and other codes go to the default Spark adapter. For a profile with the cashclosing
 * permission, every other code instead stops with the cash closing page, rendered with the cash
 * header. The one exception is /logout, which clears the stored credentials and then falls back to
 * the default handling.
 */
package com.norvonex.statistics.security;

import java.util.Optional;

import org.pac4j.core.credentials.UsernamePasswordCredentials;
import org.pac4j.core.profile.CommonProfile;
import org.pac4j.core.profile.ProfileManager;
import org.pac4j.sparkjava.DefaultHttpActionAdapter;
import org.pac4j.sparkjava.SparkWebContext;

public class SimpleHttpActionAdapter extends DefaultHttpActionAdapter {

    private final SimpleTemplateEngine templateEngine;

    /**
     * Set by SimpleAuthenticator after a successful login; cleared only on the cash-closing logout
     * path.
     */
    private UsernamePasswordCredentials credentials;
    
    
    
    public UsernamePasswordCredentials getCredentials() {
		return credentials;
	}

	public void setCredentials(UsernamePasswordCredentials credentials) {
		this.credentials = credentials;
	}

	public SimpleHttpActionAdapter(final SimpleTemplateEngine templateEngine) {
        this.templateEngine = templateEngine;
    }

    @Override
    public Object adapt(final int code, final SparkWebContext context) {
        if (code == 401) {
            stop(401, this.templateEngine.render("/html/error401.html"));
       } else  if (code == 403) {
            stop(403, this.templateEngine.render("/html/error403.html"));
        } else if(hasCashClosingPermission(context)) {
        	if ("/logout".equals(context.getPath())) {
        		credentials=null;
        		return super.adapt(code, context);
        	}
        	else {
        		stop(200, this.templateEngine.render("/html/cashclosing.html",false));
        	}
        } else {
        	return super.adapt(code, context);
        }
        // Reached only after a stop branch; the other branches return the default adapter's
        // result.
        return null;
    }

    private boolean hasCashClosingPermission(final SparkWebContext context) {
        final ProfileManager<CommonProfile> manager = new ProfileManager<>(context);
        // get(true) also reads profiles stored in the session, so the permission holds on requests
        // after the login.
        final Optional<CommonProfile> profile = manager.get(true);
        return profile.isPresent() && profile.get().getPermissions() != null
                && profile.get().getPermissions().contains("cashclosing");
    }
}
