/*
 * Runs the real CurrencyMidlet end to end in MicroEmulator's headless launcher, with user.home
 * pointed at a temporary directory whose .microemulator folder is wiped before each test. Start
 * launches the MIDlet and waits for its Form, Type imitates a keystroke by setting a field's text
 * and calling itemStateChanged, and AssertFields checks the currency and ruble fields. The tests
 * check the default rate of 3.4, conversion both ways, saving the rate across a restart, exit, and
 * the rounding and parsing helpers.
 */
package Currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real CurrencyMidlet in MicroEmulator's headless launcher and types into the form on
 * screen as the emulator does: setString on a field, then itemStateChanged.
 */
public class CurrencyMidletTest
{
    private static final File _home;

    /**
     * Runs once at class load, before any test starts the emulator, so the emulator sees these
     * properties when it starts.
     */
    static
    {
        try
        {
            _home = Files.createTempDirectory("currency").toFile();
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
        System.setProperty("java.awt.headless", "true");
        System.setProperty("user.home", _home.getPath());
    }

    private CurrencyMidlet _midlet;
    private Form _form;

    @Before
    public void FreshStore()
    {
        Delete(new File(_home, ".microemulator"));
    }

    /**
     * Deletes depth first, because File.delete fails on a directory that still has entries;
     * listFiles gives null for a plain file or a missing path, which ends the recursion.
     */
    private static void Delete(File f)
    {
        File[] files = f.listFiles();
        if (files != null)
        {
            for (File child : files)
            {
                Delete(child);
            }
        }
        f.delete();
    }

    private void Start() throws Exception
    {
        Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "Currency.CurrencyMidlet" });
        _midlet = (CurrencyMidlet) MIDletBridge.getCurrentMIDlet();
        // Polls up to 100 times at 50 ms, about five seconds, because the Form may not be current
        // as soon as main returns.
        for (int i = 0; i < 100 && !(Display.getDisplay(_midlet).getCurrent() instanceof Form); i++)
        {
            Thread.sleep(50);
        }
        _form = (Form) Display.getDisplay(_midlet).getCurrent();
    }

    // Fields on the form: 0 currency, 1 rubles, 2 rate.
    private TextField Field(int i)
    {
        return (TextField) _form.get(i);
    }

    private void Type(int i, String s)
    {
        Field(i).setString(s);
        // setString on its own does not notify the MIDlet, so the listener call is made by hand.
        _midlet.itemStateChanged(Field(i));
    }

    private void AssertFields(String val, String rur)
    {
        assertEquals(val, Field(0).getString());
        assertEquals(rur, Field(1).getString());
    }

    @Test
    public void StartShowsFormOnFreshStore() throws Exception
    {
        Start();
        assertEquals("Конвертер 1.0", _form.getTitle());
        assertEquals(3, _form.size());
        assertEquals("Валюта", Field(0).getLabel());
        assertEquals("Рубль", Field(1).getLabel());
        assertEquals("1 рубль  = ? валюта", Field(2).getLabel());
        assertEquals("Выход", _midlet.get_exitCommand().getLabel());
        // With the default rate of 3.4, one unit of currency shows as 3.4 rubles.
        AssertFields("1", "3.4");
        assertEquals(3.4f, Float.parseFloat(Field(2).getString()), 0f);
        // Minimizing the emulator's window pauses the MIDlet, and restoring it calls startApp again.
        MIDletBridge.getMIDletAccess(_midlet).pauseApp();
        MIDletBridge.getMIDletAccess(_midlet).startApp();
        Type(1, "10");
        // 10 / 3.4 = 2.941..., rounded to two places gives 2.94.
        AssertFields("2.94", "10");
    }

    @Test
    public void RublesToCurrency() throws Exception
    {
        Start();
        Type(1, "10");
        AssertFields("2.94", "10");
        // The emulator calls itemStateChanged on each key: editing 3.4 into 3.5 passes through "3.".
        Type(1, "3.4");
        Type(1, "3.");
        Type(1, Field(1).getString() + "5");
        // 3.5 / 3.4 = 1.0294..., which rounds to 1.03.
        AssertFields("1.03", "3.5");
    }

    @Test
    public void CurrencyToRubles() throws Exception
    {
        Start();
        Type(0, "2");
        AssertFields("2", "6.8");
    }

    @Test
    public void NewRateIsSaved() throws Exception
    {
        Start();
        Type(2, "5");
        // At a rate of 5, one unit of currency is 5 rubles, and the rate is stored as the text of
        // a float in record 1.
        AssertFields("1", "5");
        byte[] data = RecordStore.openRecordStore("Currency_INI", false).getRecord(1);
        assertEquals("5.0", new String(data, 0, data.length));
    }

    @Test
    public void EmptyFieldCountsAsOne() throws Exception
    {
        Start();
        Type(1, "");
        // An empty ruble field is read as 1, and 1 / 3.4 = 0.294... gives 0.29.
        AssertFields("0.29", "");
    }

    @Test
    public void ExitEndsMidlet() throws Exception
    {
        Start();
        _midlet.commandAction(_midlet.get_exitCommand(), _form);
        assertNull(MIDletBridge.getMIDletContext(_midlet));
    }

    @Test
    public void SavedRateShownAndUsedAfterRestart() throws Exception
    {
        Start();
        Type(2, "5");
        _midlet.commandAction(_midlet.get_exitCommand(), _form);
        Start();
        // The saved "5.0" is shown as "5", and 10 / 5 gives 2.
        assertEquals("5", Field(2).getString());
        Type(1, "10");
        AssertFields("2", "10");
    }

    @Test
    public void CalculationRules() throws Exception
    {
        Start();
        CalculateClass calculate = new CalculateClass();
        assertEquals(2.94f, calculate.Round_2(10 / 3.4), 0f);
        // Halves round upward: 2.5 becomes 3 and -2.5 becomes -2.
        assertEquals(3.0, calculate.Round(2.5), 0);
        assertEquals(-2.0, calculate.Round(-2.5), 0);
        assertEquals("3", _midlet.CutZero("3.0"));
        assertEquals(".0", _midlet.CutZero(".0"));
        // Null and unparsable text both read as 1.
        assertEquals(1f, calculate.StrToFloat(null), 0f);
        assertEquals(1f, calculate.StrToFloat("abc"), 0f);
    }
}
