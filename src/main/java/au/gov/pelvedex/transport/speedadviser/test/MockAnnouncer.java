package au.gov.pelvedex.transport.speedadviser.test;

import android.content.Context;

import au.gov.pelvedex.transport.speedadviser.app.Config;
import au.gov.pelvedex.transport.speedadviser.app.user.User;
import au.gov.pelvedex.transport.speedadviser.audio.Announcer;

import java.util.LinkedList;
import java.util.List;

/** 
 * As they say - 'mock' for testing purposes only. 
 */
public class MockAnnouncer extends Announcer
{
	/** Used for unit testing. */
	public List<Integer> sayHistory = new LinkedList<Integer>();
	
	public MockAnnouncer(
		Context context, 
		Config cfg,
		User user)
	{
		super(context, cfg, user);
	}	
	
	/**
	 * Nothing is spoken; ids are appended in call order and repeats are kept.
	 */
	@Override
	/**
	 * Does NOT pass on the text to TTS or play the message as normal. 
	 * Stores it in a records for testing purposes.
	 */
	protected void say(int messageId) 
	{
		sayHistory.add(messageId);
	}
	
	/** Clears out the recorded messages for testing. */
	public void clearHistory()
	{
		// Call between scenarios, or ids from an earlier scenario stay recorded and satisfy
		// said().
		sayHistory.clear();
	}
	
	/** 
	 * @return True if the mock recorded an announcement of a message having the same 
	 * communication key as messageId. 
	 * */
	public boolean said(int messageId)
	{
		// Boxed Integers are compared with equals, so any recorded equal id matches.
		return sayHistory.contains(messageId);
	}
	
	/** @return True if no announcement has been recorded. */
	public boolean saidNothing()
	{
		return sayHistory.isEmpty();
	}
}
