/*
 * Container that persistSignatures fills with a session's signature and comment objects so both
 * lists are serialized together as one value, and that restoreSession reads back through its
 * getters.
 */
package cn.org.bjca.anysign.android.api.core;

import java.util.ArrayList;

public class SignatureBundle {
	private ArrayList<SignatureObj> signatures;
	private ArrayList<CommentObj> comments;

	public SignatureBundle() {
		signatures = new ArrayList<SignatureObj>();
		comments = new ArrayList<CommentObj>();
	}

	protected ArrayList<SignatureObj> getSignatures() {
		return signatures;
	}

	public void addComment(CommentObj commentObj) {
		comments.add(commentObj);
	}

	public void addSignature(SignatureObj signatureObj) {
		signatures.add(signatureObj);
	}

	protected ArrayList<CommentObj> getComments() {
		return comments;
	}

}
