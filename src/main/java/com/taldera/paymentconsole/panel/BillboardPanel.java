/*
 * Builds the start screen as a one-column panel. A centered image label fills the available space,
 * followed by an extra FILL_BOTH composite and a button row. That row's single start button
 * replaces this panel with the pump selection panel.
 */
package com.taldera.paymentconsole.panel;

import com.taldera.paymentconsole.i18n.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class BillboardPanel extends Panel {

	public BillboardPanel(Composite parent) {
		super(parent);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		setLayout(gridLayout);
	
		Label lbl = createLabel1("");
		lbl.setAlignment(SWT.CENTER);
		
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 1;
		data.verticalSpan = 1;
		
		// SWT images hold native resources that the garbage collector does not free, so the image
		// is passed to disposeWith along with the label that shows it.
		Image img = new Image(Display.getDefault(), "images/ptpr.png");
		lbl.setImage(img);
		disposeWith(lbl, img);
		lbl.setLayoutData(data);
		
		createComposite1(1, 1, GridData.FILL_BOTH);
		Composite pnlButtons = createComposite1(1, 1);
		
		createButton(pnlButtons, Messages.get("start"), "images/next.png", new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				changePanel(new SelectPumpPanel(getShell()));
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});
	}
}
