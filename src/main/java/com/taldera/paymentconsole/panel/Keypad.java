/*
 * Base composite for on-screen keypads: it keeps the owning Panel, which subclasses use to create
 * their buttons, declares the four key hooks, and offers helpers that edit a Text field at its
 * caret or selection for those hooks to call.
 */
package com.taldera.paymentconsole.panel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public abstract class Keypad extends Composite
{
	protected Panel panel;
	
	public Keypad(final Panel panel, final Composite parent)
	{
		super(parent, SWT.NONE);
		
		this.panel = panel;
	}
	
	protected abstract void keyPressed(String text);
	protected abstract void delPressed();
	protected abstract void enterPressed();
	protected abstract void clearPressed();
	
	/**
	 * Deletes the selected range first, then inserts the text at the selection start and puts the
	 * caret after it; with "12345" and selection (1,3), typing "9" gives "145", then "1945", with
	 * the caret at 2.
	 */
	protected void processKeyPressed(final Text txt, final String text)
	{
		int selection = txt.getSelection().x;
		txt.setText(txt.getText().substring(0, txt.getSelection().x) + txt.getText().substring(txt.getSelection().y));
		txt.setText(txt.getText().substring(0, selection) + text + txt.getText().substring(selection));
		txt.setSelection(selection + text.length());
	}
	
	/**
	 * Removes the selection if there is one, otherwise the character before the caret, and leaves
	 * the caret where the text was removed. With the caret at 0 nothing changes.
	 */
	protected void processDelPressed(final Text txt)
	{
		int selection = txt.getSelection().x;
		if ( selection != txt.getSelection().y )
			txt.setText(txt.getText().substring(0, txt.getSelection().x) + txt.getText().substring(txt.getSelection().y));
		else if ( selection > 0 )
			txt.setText(txt.getText().substring(0, selection-1) + txt.getText().substring(selection--));
		// In the single-caret branch the post-decrement lets substring use the old caret before it
		// moves back one, so "abc" with the caret at 2 becomes "ac" with the caret at 1.
		txt.setSelection(selection);
	}
	
	protected void processClearPressed(final Text txt)
	{
		txt.setText("");
	}
}
