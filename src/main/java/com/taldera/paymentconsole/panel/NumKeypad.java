/*
 * Builds a three-column numeric keypad whose digit buttons send their label to keyPressed. A Del
 * button is always added, and the Enter and Clr buttons are added only when their flags are set.
 * The digit buttons share one font created on demand by getFont.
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

public abstract class NumKeypad extends Keypad
{
	public NumKeypad(final Panel panel, final Composite parent, final boolean useEnterKey, final boolean useClearKey)
	{
		super(panel, parent);

		GridLayout glayout = new GridLayout();
		glayout.numColumns = 3;

		setLayout(glayout);
	
		// Digits 1..9 followed by 0
		for ( int i=0; i<10; i++ )
		{
			// i + 1 runs from 1 to 10, and keeping only the last character turns the tenth button
			// into "0".
			String text = String.valueOf(i + 1);
			// With neither Enter nor Clr, "0" spans two columns so that it and Del fill the fourth
			// row; with one optional key the row is 0, Del and that key, and with both keys Clr
			// wraps onto a fifth row.
			final Button btn = panel.createButton(this, text.substring(text.length() - 1), GridData.FILL_BOTH, i == 9 && !useEnterKey && !useClearKey ? 2 : 1, 1, null);
			// The same font object is used for all ten digit buttons, while Del, Enter and Clr get
			// no font here.
			btn.setFont(getFont());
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
		}
		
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

		if ( useEnterKey )
		{
			Button btnEnter = panel.createButton(this, "Enter", GridData.FILL_BOTH, 1,  1, null);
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
		
		if ( useClearKey )
		{
			Button btnClear = panel.createButton(this, "Clr", GridData.FILL_BOTH, 1,  1, null);
			btnClear.addSelectionListener(new SelectionListener()
			{
				@Override
				public void widgetSelected(SelectionEvent event)
				{
					clearPressed();
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent event)
				{
				}
			});
		}
	}
	
	/**
	 * Stays null until the first getFont call creates it.
	 */
	protected Font font;
	
	/**
	 * The first call builds the Arial 24 font, which is disposed with the keypad. The digit buttons
	 * use it too.
	 */
	public Font getFont()
	{
		// The null check means all ten digit buttons share one font instead of each creating its
		// own.
		if ( font == null )
		{
			font = new Font(Display.getDefault(), "Arial", 24, SWT.NORMAL);
			Panel.disposeWith(this, font);
		}
		return font;
	}
}
