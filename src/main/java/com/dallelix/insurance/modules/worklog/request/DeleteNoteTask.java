/*
 * Deletes one note on the server. The URL ends with /note/delete, and the note's id is sent as a
 * plain "noteId" parameter ahead of the base class's parameters.
 */
package com.dallelix.insurance.modules.worklog.request;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

public class DeleteNoteTask extends HttpRequestTask {

    private String noteId;

    public DeleteNoteTask(String noteId) {
        this.noteId = noteId;
    }

    @Override
    protected String buildUrl(String baseUrl) {
        return baseUrl + "/note/delete";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        params.add(new RequestParam("noteId", noteId));
        super.addPagingParams(params);
    }
}
