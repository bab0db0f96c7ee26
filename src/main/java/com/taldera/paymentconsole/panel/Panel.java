/*
 * Base SWT composite for the console's screens. It holds three Arial fonts that are freed with the
 * panel and offers helper methods that build labels, text fields, combos, buttons and child
 * composites with GridData layout hints. It implements PosListener and PPSCListener with empty
 * callbacks, so subclasses override only the events they handle. Screens switch through
 * activatePanel and changePanel, which keep the static activePanel and the PosIntf listener
 * registration in step: the old panel is unregistered, the new one takes its size, is registered
 * and gets onLoad, and the old one is then disposed.
 */
package com.taldera.paymentconsole.panel;

import com.taldera.paymentconsole.data.RfidCard;
import com.taldera.paymentconsole.data.Transaction;
import com.taldera.paymentconsole.data.Voucher;
import com.taldera.paymentconsole.intf.PPSCListener;
import com.taldera.paymentconsole.intf.PosIntf;
import com.taldera.paymentconsole.intf.PosListener;
import com.taldera.paymentconsole.intf.PreauthPrinter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class Panel extends Composite implements PosListener, PPSCListener {
	/**
	 * Shared by every panel: set by activatePanel to the newest screen and not cleared when that
	 * panel is disposed.
	 */
	public static Panel activePanel = null;
	/**
	 * Each panel instance creates its own fonts on the default display; the constructor ties them
	 * to this panel's disposal, so they must not be used once the panel is disposed.
	 */
	protected Font textFont = new Font(Display.getDefault(), "Arial", 16, SWT.NORMAL);
	protected Font titleFont = new Font(Display.getDefault(), "Arial", 20, SWT.NORMAL);
	protected Font buttonFont = new Font(Display.getDefault(), "Arial", 18, SWT.NORMAL);

	public Panel(Composite parent) {
		super(parent, SWT.NONE);
		// Called on every panel construction, before any subclass builds its widgets.
		PreauthPrinter.init();
		disposeWith(this, textFont, titleFont, buttonFont);
	}

	/**
	 * Disposes the fonts and images when the widget that uses them is disposed.
	 */
	protected static void disposeWith(Widget widget, final Resource... resources) {
		// The listener keeps the varargs array, so each listed resource is disposed once, when
		// this widget fires its dispose event.
		widget.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent event) {
				for (Resource resource : resources)
					resource.dispose();
			}
		});
	}

	/**
	 * Hook called by activatePanel after the panel is registered with PosIntf; the base version
	 * does nothing.
	 */
	public void onLoad() {
		// To override this
	}

	/**
	 * Plain label in textFont with no layout data; callers or the overloads below set the
	 * GridData.
	 */
	protected Label createLabel0(Composite composite, String text, int style) {
		Label lbl = new Label(composite, style);
		lbl.setText(text);
		lbl.setFont(textFont);
		return lbl;
	}

	protected Label createLabel1(Composite composite, String text, int style,
			int span, int gd) {
		Label lbl = createLabel0(composite, text, style);
		// A gd of 0 picks the default of left aligned and vertically centred; any other value is
		// taken as GridData style bits. span is the number of grid columns the label covers.
		GridData data = gd==0 ? new GridData(GridData.BEGINNING | GridData.VERTICAL_ALIGN_CENTER) : new GridData(gd);
		data.horizontalSpan = span;
		lbl.setLayoutData(data);
		return lbl;
	}

	/**
	 * Shorthand overloads: span 1, default alignment, style 0 and, where no composite is passed,
	 * this panel as parent.
	 */
	protected Label createLabel1(Composite composite, String text, int style) {
		return createLabel1(composite, text, style, 1, 0);
	}

	protected Label createLabel1(String text, int style) {
		return createLabel1(this, text, style);
	}

	protected Label createLabel1(Composite composite, String text) {
		return createLabel1(composite, text, 0);
	}

	protected Label createLabel1(String text) {
		return createLabel1(this, text, 0);
	}

	protected Label createLabelCenter1(Composite composite, String text, int style, int span) {
		Label lbl = createLabel0(composite, text, style);
		// Replaces the textFont set by createLabel0 with the larger titleFont; the label fills the
		// row across span columns with centred text.
		lbl.setFont(titleFont);
		lbl.setAlignment(SWT.CENTER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = span;
		lbl.setLayoutData(data);
		return lbl;
	}

	protected Label createLabelCenter1(String text, int style, int span) {
		return createLabelCenter1(this, text, style, span);
	}

	protected Text createText0(Composite composite, String text, int style) {
		Text txt = new Text(composite, SWT.BORDER | style);
		// A null text is shown as an empty field instead of being passed to setText.
		txt.setText(text!=null ? text : "");
		txt.setFont(textFont);
		txt.setBackground(new Color(getDisplay(), 255, 255, 235));
		return txt;
	}

	protected Text createText1(Composite composite, String text, int style,
			int horizontalSpan, int verticalSpan,
			boolean fillHorizontal, boolean fillVertical,
			boolean horizontalCenter, boolean verticalCenter) {
		Text txt = createText0(composite, text, style);
		// Builds GridData bits from the flags: fill flags also grab spare space, and each
		// alignment flag picks centre or beginning. For the short overloads (fillHorizontal and
		// verticalCenter true) this gives GRAB_HORIZONTAL | FILL_HORIZONTAL |
		// HORIZONTAL_ALIGN_BEGINNING | VERTICAL_ALIGN_CENTER.
		int gds = 0;
		if (fillHorizontal) gds|= GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL;
		if (fillVertical) gds|=GridData.GRAB_VERTICAL | GridData.FILL_VERTICAL;
		if (horizontalCenter) gds|=GridData.HORIZONTAL_ALIGN_CENTER; else gds|=GridData.HORIZONTAL_ALIGN_BEGINNING;
		if (verticalCenter) gds|=GridData.VERTICAL_ALIGN_CENTER; else gds|=GridData.VERTICAL_ALIGN_BEGINNING;
		GridData data = new GridData(gds);
		data.horizontalSpan = horizontalSpan;
		data.verticalSpan = verticalSpan;
		txt.setLayoutData(data);
		return txt;
	}

	protected Text createText1(String text, int style, int horizontalSpan, int verticalSpan) {
		return createText1(this, text, style, horizontalSpan, verticalSpan, true, false, false, true);
	}

	protected Text createText1(Composite composite, String text, int style) {
		return createText1(composite, text, style, 1, 1, true, false, false, true);
	}

	protected Text createText1(String text, int style) {
		return createText1(text, style, 1, 1);
	}

	protected Text createText2(Composite composite, String text, int style,
			int horizontalSpan, int verticalSpan,
			boolean fillHorizontal, boolean fillVertical,
			boolean horizontalCenter, boolean verticalCenter) {
		// Multi-line variant: adds SWT.MULTI, and its short overloads fill both directions and
		// align to the top left.
		return createText1(composite, text, style|SWT.MULTI, horizontalSpan, verticalSpan, fillHorizontal, fillVertical, horizontalCenter, verticalCenter);
	}

	protected Text createText2(Composite composite, String text, int style) {
		return createText2(composite, text, style, 1, 1, true, true, false, false);
	}

	protected Text createText2(String text, int style) {
		return createText2(this, text, style);
	}

	/**
	 * Registration comes before onLoad, so the panel is already a POS listener while its onLoad
	 * runs.
	 */
	public static void activatePanel(Panel panel) {
		activePanel = panel;
		PosIntf.getInstance().addListener(panel);
		panel.onLoad();
	}

	protected void changePanel(Panel panel) {
		// Unregisters first so this panel gets no POS callbacks once disposed. Disposal comes last
		// and also frees this panel's fonts, so callers must not touch its widgets after this
		// returns.
		PosIntf.getInstance().removeListener(this);
		panel.setSize(getSize());
		activatePanel(panel);
		dispose();
	}

	/**
	 * Sets GridData on an existing composite, whose parent must use a GridLayout, and returns the
	 * same composite so it can be used inline.
	 */
	protected Composite addComposite1(Composite composite, int horizontalSpan, int verticalSpan, int gd) {
		GridData data = new GridData(gd);
		data.horizontalSpan = horizontalSpan;
		data.verticalSpan = verticalSpan;
		composite.setLayoutData(data);
		return composite;
	}

	protected Composite createComposite1(int horizontalSpan, int verticalSpan, int gd) {
		Composite composite = new Composite(this, SWT.NONE);
		// FillLayout gives each child of the new composite an equal share of its area, for example
		// a row of buttons.
		composite.setLayout(new FillLayout());
		return addComposite1(composite, horizontalSpan, verticalSpan, gd);
	}

	protected Composite createComposite1(int horizontalSpan, int verticalSpan) {
		return createComposite1(horizontalSpan, verticalSpan, GridData.FILL_HORIZONTAL);
	}

	/**
	 * The image argument is a file path loaded on the default display; if loading throws, the
	 * button keeps only its text. A loaded image is disposed with its button.
	 */
	public Button createButton(Composite composite, String text, String image, SelectionListener listener) {
		Button btn = new Button(composite, SWT.PUSH);
		btn.setText(text);
		btn.setFont(buttonFont);
		if (image!=null) {
			try {
				Image img = new Image(Display.getDefault(), image);
				btn.setImage(img);
				disposeWith(btn, img);
			} catch (Exception e) {				
			}
		}
		if (listener!=null) btn.addSelectionListener(listener);
		return btn;
	}

	protected Button createButton(Composite composite, String text, SelectionListener listener) {
		return createButton(composite, text, null, listener);
	}

	protected Button createButton(Composite composite, String text, String image, int style, int horizontalSpan, int verticalSpan, SelectionListener listener) {
		Button btn = createButton(composite, text, image, listener);
		// Here style holds GridData style bits, not SWT button style.
		GridData data = new GridData(style);
		data.horizontalSpan = horizontalSpan;
		data.verticalSpan = verticalSpan;
		btn.setLayoutData(data);
		return btn;
	}

	protected Button createButton(Composite composite, String text, int style, int horizontalSpan, int verticalSpan, SelectionListener listener) {
		return createButton(composite, text, null, style, horizontalSpan, verticalSpan, listener);
	}

	protected Combo createCombo(Composite composite, int style) {
		// Always a DROP_DOWN combo plus the caller's style; createDropDown adds READ_ONLY, so only
		// listed items can be chosen.
		Combo combo = new Combo(composite, SWT.DROP_DOWN | style);
		combo.setFont(textFont);
		return combo;
	}

	protected Combo createCombo(int style) {
		return createCombo(this, style);
	}

	protected Combo createDropDown() {
		return createCombo(SWT.READ_ONLY);
	}

	/**
	 * Empty listener callbacks: a subclass overrides only the events its screen reacts to.
	 */
	@Override
	public void receiptHeaderChanged() {
	}

	@Override
	public void receiptFooterChanged() {
	}

	@Override
	public void pumpSettingChanged() {
	}

	@Override
	public void pumpTransactionChanged(int pumpNo, Transaction trans) {
	}

	@Override
	public void saveTransSuccess() {
	}

	@Override
	public void errorOccured(String errCode, String errMessage) {
	}

	@Override
	public void pumpAuthorized(int pumpNo, int hoseNo) {
	}

	@Override
	public void authorizationCancelled(int pumpNo, int hoseNo) {
	}

	@Override
	public void hoseSelected(int pumpNo, int hoseNo) {
	}

	@Override
	public void pumpListChanged() {
	}

	@Override
	public void hoseListChanged() {
	}

	@Override
	public void productListChanged() {
	}

	@Override
	public void preauthTransactionCompleted(Transaction trans) {
	}

	@Override
	public void voucherLoaded(Voucher voucher) {
	}

	@Override
	public void rfidCardLoaded(RfidCard rfidCard) {
	}

	@Override
	public void rfidPasswordMatch() {
	}

	@Override
	public void pumpStateChanged(int pumpNo, int hoseNo, int state,
			String productName) {
	}

	@Override
	public void freePrint(String[] lines, int copies) {
	}

	@Override
	public void processCmd(String[] data) {
	}
}
