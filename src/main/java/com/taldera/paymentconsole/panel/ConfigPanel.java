/*
 * Builds the settings screen as a two-column form of labels and inputs, each prefilled from
 * Configuration. Port combos list the serial port names that RXTX reports when the panel is built.
 * Save writes every field back, chooses between port-based and driver-based printing, flushes,
 * returns to pump selection and asks PosIntf for init data. Cancel returns without writing
 * anything. Exit releases the preauth printer and ends the process.
 */
package com.taldera.paymentconsole.panel;

import com.taldera.paymentconsole.data.Configuration;
import com.taldera.paymentconsole.edc.EdcBca;
import com.taldera.paymentconsole.edc.EdcMandiri;
import com.taldera.paymentconsole.i18n.Messages;
import com.taldera.paymentconsole.intf.GraphicPrinter;
import com.taldera.paymentconsole.intf.PosIntf;
import com.taldera.paymentconsole.intf.PreauthPrinter;
import com.taldera.paymentconsole.intf.ReceiptPrinter;
import com.taldera.paymentconsole.intf.RfidSerial;
import com.taldera.paymentconsole.mypertamina.MyPertamina;
import com.taldera.paymentconsole.util.ErrorLog;

import gnu.io.CommPortIdentifier;

import java.util.ArrayList;
import java.util.Enumeration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ConfigPanel extends Panel {
	/**
	 * Each port combo is read-only, and its selected text is exactly the port name that save
	 * stores; with no selection, its text is what gets stored.
	 */
	protected Combo cmbMode;
	protected Combo cmbRFIDPort;
	protected Combo cmbBcaPort;
	protected Combo cmbMandiriPort;
	protected Combo cmbMyPtmPort;
	
	protected Combo cmbPrinterMode;
	protected Text txtPrinterPort;
	/**
	 * The printer name and driver fields are read-only and change only through the select printer
	 * dialog.
	 */
	protected Text txtPrinterName;
	protected Text txtPrinterDriver;

	protected Text txtWebService;
	protected Text txtPPSCAddr;
	protected Button btnSelectPrinter;

	/**
	 * RXTX returns a raw Enumeration from getPortIdentifiers, hence the unchecked warning.
	 */
	@SuppressWarnings("unchecked")
	public ConfigPanel(Composite parent) {
		
		super(parent);

		GridLayout layout = new GridLayout();
		// Each row is a label followed by one input, so every createLabel1 must be paired with
		// exactly one widget to keep the columns aligned.
		layout.numColumns = 2;
		setLayout(layout);
		
		createLabelCenter1(Messages.get("config").toUpperCase(), SWT.BORDER, 2);
		ArrayList<String> serialPorts = new ArrayList<String>();
		ArrayList<String> parallelPorts = new ArrayList<String>();
		
		Enumeration<CommPortIdentifier> portIdentifiers = CommPortIdentifier.getPortIdentifiers();
		while (portIdentifiers.hasMoreElements()) {
			final
			CommPortIdentifier portIdentifier = portIdentifiers.nextElement();
			if (portIdentifier.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				serialPorts.add(portIdentifier.getName());
			}
		}

		// Separate loop for parallel ports
		portIdentifiers = CommPortIdentifier.getPortIdentifiers();
		// The first loop used up the enumeration, so a new one is fetched.
		while (portIdentifiers.hasMoreElements()) {
			final
			CommPortIdentifier portIdentifier = portIdentifiers.nextElement();
			if (portIdentifier.getPortType() == CommPortIdentifier.PORT_PARALLEL) {
				parallelPorts.add(portIdentifier.getName());
			}
		}
		
		createLabel1(Messages.get("console_mode"));
		cmbMode = createCombo(SWT.READ_ONLY);
		cmbMode.add(Messages.get("payment_console"));
		cmbMode.add(Messages.get("self_service"));
		String s = Configuration.get(Configuration.CONFIG, Configuration.SELF_SERVICE);
		// A stored "1" selects self service and any other number selects payment console; parseInt
		// throws on an empty or non-numeric value.
		cmbMode.select((Integer.parseInt(s) == 1) ? 1 : 0);
		
		createLabel1(Messages.get("ppsc_host_port"));
		txtPPSCAddr = createText1(Configuration.get(PosIntf.WEBSERVICE, PosIntf.PPSC_ADDR), SWT.NONE);

		createLabel1(Messages.get("web_service"));
		txtWebService = createText1(Configuration.get(PosIntf.WEBSERVICE, PosIntf.WS_ENDPOINT), SWT.NONE);
		
		createLabel1(Messages.get("rfid_port"));
		cmbRFIDPort = createCombo(SWT.READ_ONLY);
		// A fresh combo's getItems is an empty array, so toArray allocates a new array sized to
		// the port list.
		cmbRFIDPort.setItems(serialPorts.toArray(cmbRFIDPort.getItems()));
		// indexOf gives -1 when the saved port is not present, and SWT ignores an out-of-range
		// select, so the combo is left with no selection.
		cmbRFIDPort.select(serialPorts.indexOf(Configuration.get(RfidSerial.RFID, RfidSerial.RFID_PORT)));
		
		createLabel1(Messages.get("edc_bca_port"));
		cmbBcaPort = createCombo(SWT.READ_ONLY);
		cmbBcaPort.setItems(serialPorts.toArray(cmbBcaPort.getItems()));
		// BCA and Mandiri ports share the "EDC" section, while the MyPertamina port has its own
		// section.
		cmbBcaPort.select(serialPorts.indexOf(Configuration.get("EDC", EdcBca.BCA_PORT)));
		
		createLabel1(Messages.get("edc_mandiri_port"));
		cmbMandiriPort = createCombo(SWT.READ_ONLY);
		cmbMandiriPort.setItems(serialPorts.toArray(cmbMandiriPort.getItems()));
		cmbMandiriPort.select(serialPorts.indexOf(Configuration.get("EDC", EdcMandiri.MANDIRI_PORT)));

		createLabel1(Messages.get("edc_myptm_port"));
		cmbMyPtmPort = createCombo(SWT.READ_ONLY);
		cmbMyPtmPort.setItems(serialPorts.toArray(cmbMyPtmPort.getItems()));
		cmbMyPtmPort.select(serialPorts.indexOf(Configuration.get(MyPertamina.MYPTM, MyPertamina.MYPTM_PORT)));

		createLabel1(Messages.get("pos_printer_mode"));
		cmbPrinterMode = createCombo(SWT.READ_ONLY);
		cmbPrinterMode.add(ReceiptPrinter.PRINTER_FILE_LABEL);
		cmbPrinterMode.add(ReceiptPrinter.PRINTER_SERIAL_LABEL);
		cmbPrinterMode.add(ReceiptPrinter.PRINTER_PARALLEL_LABEL);
		cmbPrinterMode.add(ReceiptPrinter.PRINTER_DRIVER_LABEL);
		s = Configuration.get(ReceiptPrinter.PRINTER, ReceiptPrinter.PRINTER_MODE);
		// The stored mode number is used directly as an item index, so the items above must stay
		// in the same order as the ReceiptPrinter mode values.
		cmbPrinterMode.select(s == "" ? ReceiptPrinter.PRINTER_FILE : Integer.parseInt(s));

		createLabel1(Messages.get("pos_printer_port"));
		txtPrinterPort = createText1(Configuration.get(ReceiptPrinter.PRINTER, ReceiptPrinter.PRINTER_PORT), SWT.NONE);
		
		createLabel1(Messages.get("printer_name"));
		txtPrinterName = createText1(Configuration.get(GraphicPrinter.PRINTER, GraphicPrinter.PRINTER_NAME), SWT.READ_ONLY);

		createLabel1(Messages.get("printer_driver"));
		txtPrinterDriver = createText1(Configuration.get(GraphicPrinter.PRINTER, GraphicPrinter.PRINTER_DRIVER), SWT.READ_ONLY);
		
		createLabel1("");
		// This button sits in the second column beside the empty label.
		btnSelectPrinter = createButton(this, Messages.get("select_printer_"), new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				PrintDialog printDialog = new PrintDialog(getShell()); 
				// open returns null when the dialog is cancelled, and the name and driver fields
				// then keep their values.
				PrinterData printerData = printDialog.open();
				if(printerData != null){
					txtPrinterName.setText(printerData.name);
					txtPrinterDriver.setText(printerData.driver);
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {				
			}
		});
		
		createComposite1(3, 1, GridData.FILL_BOTH);
		Composite pnlButtons = createComposite1(3, 1);
		
		createButton(pnlButtons, Messages.get("cancel"), "images/cancel.png", new SelectionListener() {			
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Nothing is written to Configuration on cancel, so edits are discarded.
				changePanel(new SelectPumpPanel(getShell()));
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {				
			}
		});
		
		createButton(pnlButtons, Messages.get("exit"), "images/exit.png", new SelectionListener() {			
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The preauth printer is released before the process exits.
				PreauthPrinter.dispose();
				System.exit(0);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {				
			}
		});
		
		createButton(pnlButtons, Messages.get("save"), "images/save.png", new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				try {
					// Port combos with no selection store their current text.
					Configuration.put(Configuration.CONFIG, Configuration.SELF_SERVICE, (cmbMode.getSelectionIndex() == 1) ? "1" : "0");
					Configuration.put(PosIntf.WEBSERVICE, PosIntf.PPSC_ADDR, txtPPSCAddr.getText());
					Configuration.put(PosIntf.WEBSERVICE, PosIntf.WS_ENDPOINT, txtWebService.getText());
					Configuration.put(RfidSerial.RFID, RfidSerial.RFID_PORT, cmbRFIDPort.getText());
					Configuration.put("EDC", EdcBca.BCA_PORT, cmbBcaPort.getText());
					Configuration.put("EDC", EdcMandiri.MANDIRI_PORT, cmbMandiriPort.getText());
					Configuration.put(MyPertamina.MYPTM, MyPertamina.MYPTM_PORT, cmbMyPtmPort.getText());
					
					// File mode is the default, and serial or parallel replaces it according to
					// the selected label.
					int mode = ReceiptPrinter.PRINTER_FILE;
					if (cmbPrinterMode.getText().equals(ReceiptPrinter.PRINTER_SERIAL_LABEL)) mode = ReceiptPrinter.PRINTER_SERIAL;
					else if (cmbPrinterMode.getText().equals(ReceiptPrinter.PRINTER_PARALLEL_LABEL)) mode = ReceiptPrinter.PRINTER_PARALLEL;
					
					// Only one printer target is kept. Driver mode clears the port and stores name
					// and driver; the other modes store the port and clear name and driver.
					if (cmbPrinterMode.getText().equals(ReceiptPrinter.PRINTER_DRIVER_LABEL)) {
						mode = ReceiptPrinter.PRINTER_DRIVER;
						Configuration.put(ReceiptPrinter.PRINTER, ReceiptPrinter.PRINTER_PORT, "");
						Configuration.put(GraphicPrinter.PRINTER, GraphicPrinter.PRINTER_NAME, txtPrinterName.getText());
						Configuration.put(GraphicPrinter.PRINTER, GraphicPrinter.PRINTER_DRIVER, txtPrinterDriver.getText());
					}
					else {
						Configuration.put(ReceiptPrinter.PRINTER, ReceiptPrinter.PRINTER_PORT, txtPrinterPort.getText());
						Configuration.put(GraphicPrinter.PRINTER, GraphicPrinter.PRINTER_NAME, "");
						Configuration.put(GraphicPrinter.PRINTER, GraphicPrinter.PRINTER_DRIVER, "");
					}

					// The mode is stored as its number and read back as a combo index when the
					// panel is next built.
					Configuration.put(ReceiptPrinter.PRINTER, ReceiptPrinter.PRINTER_MODE, String.valueOf(mode));
					
					// flush makes the puts above persist. If any exception is thrown before
					// changePanel, it is logged and this panel stays open with the edits.
					Configuration.flush();
					changePanel(new SelectPumpPanel(getShell()));
					PosIntf.getInstance().requestInitData();
				} catch (Exception e) {
					ErrorLog.write(e);
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});
	
	}
	
	/**
	 * Maps an RXTX port type constant to a display name, and returns "unknown type" for any other
	 * value.
	 */
	static String getPortTypeName ( int portType )
	{
		switch ( portType )
		{
			case CommPortIdentifier.PORT_I2C:
				return "I2C";
			case CommPortIdentifier.PORT_PARALLEL:
				return "Parallel";
			case CommPortIdentifier.PORT_RAW:
				return "Raw";
			case CommPortIdentifier.PORT_RS485:
				return "RS485";
			case CommPortIdentifier.PORT_SERIAL:
				return "Serial";
			default:
				return "unknown type";
		}
	}
}
