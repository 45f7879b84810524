/*
 * Fetches the detail of one note. The URL ends with /note/noteDetail, and the id is sent as
 * "noteId" ahead of the base parameters; the caller sets the response class.
 */
package com.dallelix.insurance.modules.worklog.request;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

public class NoteDetailTask extends HttpRequestTask {

    public String noteId;

    public NoteDetailTask(String noteId){
        this.noteId = noteId;
    }

    @Override
    protected String buildUrl(String baseUrl) {
        return baseUrl + "/note/noteDetail";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        params.add(new RequestParam("noteId", noteId));
        super.addPagingParams(params);
    }
}
