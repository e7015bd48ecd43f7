/*
 * Checks form-login credentials against two fixed username/password pairs given at construction.
 * On a match it attaches a new profile to the credentials and passes them to the shared action
 * adapter. A login as the second username also gets the "cashclosing" permission, which the
 * adapter uses to keep that user on one page. Any failed check throws CredentialsException, which
 * pac4j reports as a failed login.
 */
package com.norvonex.statistics.security;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.pac4j.core.context.WebContext;
import org.pac4j.core.credentials.UsernamePasswordCredentials;
import org.pac4j.core.credentials.authenticator.Authenticator;
import org.pac4j.core.exception.CredentialsException;
import org.pac4j.core.profile.CommonProfile;
import org.pac4j.core.util.CommonHelper;

public class SimpleAuthenticator implements Authenticator<UsernamePasswordCredentials> {

    private String username;
    private String password;
    private String username1;
    private String password1;
    private Date paymentDate;
    SimpleHttpActionAdapter actionAdapter;

    public SimpleAuthenticator(final String username, final String password, final String username1, final String password1,String paymentDate,SimpleHttpActionAdapter actionAdapter) {
        this.username = username;
        this.password = password;
        this.username1 = username1;
        this.password1 = password1;
        this.actionAdapter= actionAdapter;
        // A null date string leaves paymentDate null. An unparseable one only prints the stack
        // trace and also leaves it null, so construction never fails on the date.
        if(paymentDate!=null){
        	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        	try {
				this.paymentDate=sdf.parse(paymentDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
        }
    }

    @Override
    public void validate(final UsernamePasswordCredentials credentials, final WebContext context) {
        if (credentials == null) {
            throw new CredentialsException("No credential");
        }
        final String username = credentials.getUsername();
        final String password = credentials.getPassword();
        // Blank checks run before the comparison, so empty or whitespace-only input is rejected
        // with its own message.
        if (CommonHelper.isBlank(username)) {
            throw new CredentialsException("Username cannot be blank");
        }
        if (CommonHelper.isBlank(password)) {
            throw new CredentialsException("Password cannot be blank");
        }
        // A username and password must match as a pair: the first username with the second
        // password is rejected. The stored fields are dereferenced here, so all four must be
        // non-null.
        if ((this.username.equals(username) && this.password.equals(password)) || (this.username1.equals(username) && this.password1.equals(password))) {
            final CommonProfile profile = new CommonProfile();
            // The permission is chosen by username alone, once a full pair has already matched.
            if (username1.equals(username)) {
                Set<String> permissions= new HashSet<>();
                permissions.add("cashclosing");
                profile.setPermissions(permissions);
            } 
            profile.setId(username);
            profile.addAttribute("username", username);
            credentials.setUserProfile(profile);
            // The adapter keeps these credentials and clears them when a cash-closing user logs
            // out.
            this.actionAdapter.setCredentials(credentials);
        } else {
            throw new CredentialsException("Username or password incorrect");
        }
    }
}
