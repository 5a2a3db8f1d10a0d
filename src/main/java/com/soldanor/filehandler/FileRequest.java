package com.soldanor.filehandler;

import com.soldanor.dispatch.events.Session;
import com.soldanor.request.ResponseException;
import com.soldanor.request.http.Response;
import com.soldanor.session.client.SessionHandler;

/**
 * A GET or HEAD request for a static file.
 */
public class FileRequest extends StaticFileHandler {

    private final SessionHandler handler;

    private final Session session;

    private final Response response;

    public FileRequest(SessionHandler handler, Session session, Response response) {
        super(handler);
        this.handler = handler;
        this.session = session;
        this.response = response;
    }

    /** Serves the file; with If-Modified-Since, not modified content is answered with 304. */
    @Override
    public boolean shouldServe() throws ResponseException {
        if (handler.getIfModifiedSince() == null)
            return handleFile(handler.getUri(), session, handler, response, -1);
        addLogHeaders(handler);
        return handleConditional(handler.getUri(), session, handler, response, null, -1);
    }
}
