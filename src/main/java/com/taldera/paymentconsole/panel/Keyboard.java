/*
 * Lays out an on-screen QWERTY keyboard in a ten-column grid and wires every button to the keypad
 * hooks that subclasses implement. Character buttons send their own label to keyPressed, Del calls
 * delPressed and Enter calls enterPressed. The rows are digits, Q to P, A to L plus "-", Z to M
 * plus "," "." and Del, and finally a space bar spanning eight columns with Enter spanning two.
 */
package com.taldera.paymentconsole.panel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public abstract class Keyboard extends Keypad
{
	public Keyboard(final Panel panel, final Composite parent)
	{
		super(panel, parent);

		GridLayout glayout = new GridLayout();
		glayout.numColumns = 10;
		setLayout(glayout);
	
		addButton("1");
		addButton("2");
		addButton("3");
		addButton("4");
		addButton("5");
		addButton("6");
		addButton("7");
		addButton("8");
		addButton("9");
		addButton("0");
		
		addButton("Q");
		addButton("W");
		addButton("E");
		addButton("R");
		addButton("T");
		addButton("Y");
		addButton("U");
		addButton("I");
		addButton("O");
		addButton("P");

		addButton("A");
		addButton("S");
		addButton("D");
		addButton("F");
		addButton("G");
		addButton("H");
		addButton("J");
		addButton("K");
		addButton("L");
		addButton("-");

		addButton("Z");
		addButton("X");
		addButton("C");
		addButton("V");
		addButton("B");
		addButton("N");
		addButton("M");
		addButton(",");
		addButton(".");
		
		// Del takes the tenth cell of the fourth row, after the seven letters and the comma and
		// period.
		Button btnDel = panel.createButton(this, "Del", GridData.FILL_BOTH, 1, 1, null);
		btnDel.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				delPressed();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent event)
			{
			}
		});

		// The space bar's eight columns plus Enter's two fill the ten-column last row.
		addButton(" ", 8);

		Button btnEnter = panel.createButton(this, "Enter", GridData.FILL_BOTH, 2, 1, null);
		btnEnter.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				enterPressed();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent event)
			{
			}
		});
	}
	
	/**
	 * Each button gets its own Arial 24 font, which is disposed together with the button; the
	 * handler sends the button's label, so the space bar types " ".
	 */
	protected Button addButton(final String text, final int hSpan)
	{
		final Button btn = panel.createButton(this, text, GridData.FILL_BOTH, hSpan, 1, null);
		btn.setFont(new Font(Display.getDefault(), "Arial", 24, SWT.NORMAL));
		Panel.disposeWith(btn, btn.getFont());
		btn.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				keyPressed(btn.getText());
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent event)
			{
			}
		});
		
		return btn;
	}
	
	protected Button addButton(final String text)
	{
		return addButton(text, 1);
	}
}
