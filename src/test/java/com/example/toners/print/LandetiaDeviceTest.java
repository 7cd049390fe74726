/*
 * Checks what the built-in device classes of com.landetia.sdk produce. ESCPrinter's output is read
 * back from the file SendPrintTest.upos() and compared byte for byte. CashBox, DetectLight and
 * UsbOtg are judged by the pin levels EmGpio records. UniversalSerialPortA and B are checked by
 * the frames SerialPort records on /dev/ttyMT1 and /dev/ttyMT2, and by what read() leaves in each
 * class's static readBuffer after bytes are fed in.
 */
package com.example.toners.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.example.toners.utils.print.JLUtils;
import com.landetia.sdk.CashBox;
import com.landetia.sdk.DetectLight;
import com.landetia.sdk.ESCPrinter;
import com.landetia.sdk.UniversalSerialPortA;
import com.landetia.sdk.UniversalSerialPortB;
import com.landetia.sdk.UsbOtg;
import com.landetia.serial.SerialPort;
import com.mediatek.engineermode.io.EmGpio;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** The com.landetia.sdk calls of the built-in devices, on the stand-ins. */
public class LandetiaDeviceTest extends PrintTest {

	@Test
	public void builtInPrinterOpensPrintsReportsReadyAndCloses() throws Exception {
		// Deleting the file first means the final comparison sees only the bytes this test writes.
		SendPrintTest.upos().delete();
		ESCPrinter printer = new ESCPrinter();
		assertEquals(0, printer.open());
		printer.sendCmd(JLUtils.getESC_a(1));
		printer.sendContent("谢谢");
		printer.sendBitmap(1, 8, 1, new byte[] { (byte) 0x81 });
		byte[] status = new byte[1];
		assertEquals(0, printer.getprinterstatus(status));
		assertEquals(0x12, status[0]);
		assertEquals(0, printer.getPaperStatus());
		assertEquals(0, printer.close());
		// Once closed, sending returns -1 and writes nothing, so the expected bytes below hold no
		// "closed".
		assertEquals(-1, printer.sendContent("closed"));

		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.write(JLUtils.getESC_a(1));
		// sendContent appends a newline and encodes the text in GBK.
		expected.write("谢谢\n".getBytes(Charset.forName("GBK")));
		// The bitmap is expected as the GS v 0 raster command with mode 0. Width (1 byte) and
		// height (1 row) follow as low/high byte pairs, then the single data byte.
		expected.write(new byte[] { 0x1d, 0x76, 0x30, 0, 1, 0, 1, 0, (byte) 0x81 });
		assertArrayEquals(expected.toByteArray(), Files.readAllBytes(SendPrintTest.upos().toPath()));
	}

	@Test
	public void cashBoxPulsesItsPinWhileLightAndOtgHoldTheirsUntilClosed() {
		new CashBox().open();
		// Opening the cash box sets pin 105 high and then low again, a pulse that levels records
		// in order.
		assertEquals(Arrays.asList(1, 0), EmGpio.levels(105));
		DetectLight light = new DetectLight();
		UsbOtg otg = new UsbOtg();
		light.open();
		otg.open();
		// Light and OTG stay high on pins 45 and 11 until their close sets them low.
		assertEquals(Arrays.asList(1), EmGpio.levels(45));
		assertEquals(Arrays.asList(1), EmGpio.levels(11));
		light.close();
		otg.close();
		assertEquals(Arrays.asList(1, 0), EmGpio.levels(45));
		assertEquals(Arrays.asList(1, 0), EmGpio.levels(11));
	}

	@Test
	public void serialPortsWriteFramesAndReadFramesSplitOverReads() {
		UniversalSerialPortA a = new UniversalSerialPortA();
		UniversalSerialPortB b = new UniversalSerialPortB();
		a.open();
		b.open();
		a.write("{\"weight\":1}");
		b.write("扫码");
		// Each write wraps the UTF-8 payload between the "*#*#" start and "#*#*" end markers.
		assertEquals("*#*#{\"weight\":1}#*#*", new String(SerialPort.written("/dev/ttyMT1"), Charset.forName("UTF-8")));
		assertEquals("*#*#扫码#*#*", new String(SerialPort.written("/dev/ttyMT2"), Charset.forName("UTF-8")));

		// readBuffer is static and outlives other tests, so it is cleared before it is checked for
		// null.
		UniversalSerialPortA.readBuffer = null;
		SerialPort.feed("/dev/ttyMT1", "*#*#o".getBytes());
		a.read();
		// A frame without its end marker leaves readBuffer untouched. The partial "*#*#o" is held
		// and joined with the next read's "k#*#*" to give "ok".
		assertEquals(null, UniversalSerialPortA.readBuffer);
		SerialPort.feed("/dev/ttyMT1", "k#*#*".getBytes());
		a.read();
		assertEquals("ok", UniversalSerialPortA.readBuffer);
		SerialPort.feed("/dev/ttyMT2", "*#*#6901234567892#*#*".getBytes());
		b.read();
		assertEquals("6901234567892", UniversalSerialPortB.readBuffer);
		a.close();
		b.close();
	}

	@Test
	public void serialPortsSkipNoiseAndCutFramesAndTakeEveryFrameOfARead() {
		UniversalSerialPortA a = new UniversalSerialPortA();
		UniversalSerialPortB b = new UniversalSerialPortB();
		a.open();
		b.open();
		// The leading NUL is skipped and two whole frames arrive in one read. The last frame wins,
		// and the trailing "*#*#{\"wei" is held.
		SerialPort.feed("/dev/ttyMT1", ("\0*#*#{\"weight\":1}#*#*" + "*#*#{\"weight\":2}#*#*" + "*#*#{\"wei").getBytes());
		a.read();
		assertEquals("{\"weight\":2}", UniversalSerialPortA.readBuffer);
		// The held start plus this tail completes the frame with weight 3.
		SerialPort.feed("/dev/ttyMT1", "ght\":3}#*#*".getBytes());
		a.read();
		assertEquals("{\"weight\":3}", UniversalSerialPortA.readBuffer);
		// "*#*#69012" is cut off by a new start marker, so it is dropped and the complete frame
		// after it is taken.
		SerialPort.feed("/dev/ttyMT2", "*#*#69012*#*#6901234567892#*#*".getBytes());
		b.read();
		assertEquals("6901234567892", UniversalSerialPortB.readBuffer);
		// Nothing from the dropped fragment lingers into the next frame.
		SerialPort.feed("/dev/ttyMT2", "*#*#6901234567893#*#*".getBytes());
		b.read();
		assertEquals("6901234567893", UniversalSerialPortB.readBuffer);
		a.close();
		b.close();
	}
}
