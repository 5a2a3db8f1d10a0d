/*
 * Wraps one validation as a request task: the constructor stores the request text, session,
 * handler, resolver and registry, and evaluate later hands four of them to the inherited validate
 * method.
 */
package com.soldanor.request;

import com.soldanor.text.AsciiString;
import com.soldanor.dispatch.events.Request;
import com.soldanor.dispatch.events.Session;
import com.soldanor.request.task.RequestTask;
import com.soldanor.request.session.Resolver;
import com.soldanor.session.client.SessionHandler;

/*
 * Task that runs a validation on the given request and its context.
 */

class ValidationTask extends RequestTask {
    final AsciiString       request;
    final Session           context;
    final SessionHandler     validator;
    final Resolver        resolver;
    final SessionRegistry    session;

    ValidationTask(
    	SessionRegistry session, Request caller, AsciiString request, Session context, SessionHandler validator, Resolver resolver) {

        // The caller goes to RequestTask, and the other arguments are kept in final fields.
        super(caller);
        
        this.session        = session;
        this.request     = request;
        this.context     = context;
        this.validator     = validator;
        this.resolver    = resolver;
    }
    
    @Override
    public boolean evaluate() throws RequestException {
        // Returns validate's verdict unchanged, and any RequestException it throws passes straight
        // to the caller.
        return validate(
            request, context, validator, resolver        
        );
    }
}
