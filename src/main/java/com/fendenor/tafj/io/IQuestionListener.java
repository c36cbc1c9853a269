/*
 * The raiser calls this, and a thrown RuntimeException's message becomes the answer.
 */
package com.fendenor.tafj.io;

public interface IQuestionListener {
	public void onQuestion(DuplexQuestion msg);
}
