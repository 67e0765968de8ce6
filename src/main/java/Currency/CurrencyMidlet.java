/*
 * Shows a form with currency, ruble and rate text fields, backed by a CalculateClass. startApp
 * builds the form, loads the stored rate and runs Refresh once. After that, every item change
 * calls Refresh, which passes the three strings to ReCalculate and writes the results back with
 * any trailing ".0" removed. The exit command closes the record store through destroyApp and ends
 * the midlet.
 */
package Currency;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

public class CurrencyMidlet extends MIDlet implements ItemStateListener, CommandListener 
{
    private Form CurrencyForm;
    private Command exitCommand;
    private TextField textField_rur;
    private TextField textField_val;
    private TextField textField_curs;
    private Spacer spacer1;
    private CalculateClass _calculate;
    
    private void initialize() 
    {        
        // The fields must exist before get_CurrencyForm runs, because the form is built from them
        // on its first call and lists currency, ruble and rate in that order.
        textField_curs = new TextField("1 рубль  = ? валюта", "3.40", 120, TextField.DECIMAL);
        textField_rur = new TextField("Рубль", "1", 120, TextField.DECIMAL);
        textField_val = new TextField("Валюта", "1", 120, TextField.DECIMAL);
        
        getDisplay().setCurrent(get_CurrencyForm());
    }

  
    public void commandAction(Command command, Displayable displayable) 
    {
        // Only the exit command on the main form is handled; any other command is ignored.
        if (displayable == CurrencyForm) 
        {
            if (command == exitCommand) 
            {
                exitMIDlet();
            }
        }
    }
    
    public Display getDisplay() 
    {
        return Display.getDisplay(this);
    }
    
    public void exitMIDlet() 
    {
        // destroyApp is called here directly, because the host does not call it after
        // notifyDestroyed.
        getDisplay().setCurrent(null);
        destroyApp(true);
        notifyDestroyed();
    }
    
    public Form get_CurrencyForm() 
    {
        if (CurrencyForm == null) 
        {
            CurrencyForm = new Form("Конвертер 1.0", new Item[] { textField_val, textField_rur, textField_curs });  
            
            CurrencyForm.addCommand(get_exitCommand());
            CurrencyForm.setCommandListener(this);
            // With this midlet as item listener, each edit goes through itemStateChanged to
            // Refresh.
            CurrencyForm.setItemStateListener(this);
        }
        return CurrencyForm;
    }
    
    public Command get_exitCommand() 
    {
        if (exitCommand == null) 
        {
            exitCommand = new Command("Выход", Command.EXIT, 1);
        }
        return exitCommand;
    }
    
    public Spacer get_spacer1() 
    {
        if (spacer1 == null) 
        {
            spacer1 = new Spacer(1000, 1);
        }
        return spacer1;
    }
    
    public void startApp() 
    {
        // The host calls startApp again when it resumes the MIDlet; the form and its fields stay.
        if (CurrencyForm != null)
        {
            return;
        }
        initialize();
 
        _calculate = new CalculateClass();
        // Init takes the rate from the record store, so the rate field is overwritten with that
        // value on the next line.
        _calculate.Init(textField_rur.getString(), textField_val.getString(), textField_curs.getString());
        
        textField_curs.setString(CutZero(String.valueOf(_calculate._curs)));
        // With both amount fields at "1", Init leaves the currency value at the rate times 1, so
        // unless the rate is 1 this first ReCalculate sees the currency field differ. It then sets
        // currency to 1 and rubles to the rate, for example 3.4.
        Refresh();
    }
    
    public void pauseApp() {
    }
    
    public void destroyApp(boolean unconditional) 
    {
        try
        {
            // Closes the store that the calculator opened in its constructor; a failure to close
            // is only printed.
            _calculate._rs.closeRecordStore();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    public void itemStateChanged(Item item) 
    {
  
            Refresh();
    
    }
    
    public void Refresh()
    {
        // ReCalculate applies at most one change per call, which is why this runs after every
        // edit.
        _calculate.ReCalculate(textField_rur.getString(), textField_val.getString(), textField_curs.getString());
        
        String rur = CutZero(String.valueOf(_calculate._rur));
        String val = CutZero(String.valueOf(_calculate._val));
        String curs = CutZero(String.valueOf(_calculate._curs));
        
        // The first branch writes through SetField so that a partly typed number is not replaced;
        // the other branches overwrite the fields directly.
        if (textField_rur.getString() != rur)
        {
           SetField(textField_rur, rur);
           SetField(textField_val, val);
        }else
        if (textField_val.getString() != val)
        {
           textField_rur.setString(rur);
           textField_val.setString(val);
        }else
        if (textField_curs.getString() != curs)
        {
           textField_rur.setString(rur);
           textField_val.setString(val);
           textField_curs.setString(curs);
        }
    }
    
    /**
     * Leaves a field whose text StrToFloat already reads as the value, so that "3." or an emptied
     * field stays while the user types: the emulator calls itemStateChanged on each key.
     */
    private void SetField(TextField field, String s)
    {
        if (_calculate.StrToFloat(field.getString()) != _calculate.StrToFloat(s))
        {
            field.setString(s);
        }
    }
    
    public String CutZero(String s)
    {
        String s1 = s;
        
        // Example: "3.0" becomes "3", while "12.5" is returned as it is. The length check leaves a
        // bare ".0" unchanged.
        if (s.endsWith(".0")& s.length()>2)
        {
            s1 = s.substring(0, s.length() - 2);
        }
        
        return s1;
    }
}
