/*
 * Converts between a ruble amount and a currency amount at a rate that is stored as text in record
 * 1 of an RMS record store, which the constructor opens. Init loads the rate and seeds the values,
 * then ReCalculate runs on each edit and recomputes whichever side changed, saving any new rate
 * through SaveCurs.
 */
package Currency;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class CalculateClass
{   
    public float _rur;
    public float _val;
    
    public float _curs;
    
    RecordStore _rs;
    
    public CalculateClass()
    {
        try 
        {
            _rs = RecordStore.openRecordStore("Currency_INI", true);
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }
    
    public float LoadCurs()
    {
        // Kept when record 1 cannot be read, as on a first run before any save.
        String s = "3.4f";
        
        try 
        {
            byte[] data = _rs.getRecord(1);
            s = new String(data,0,data.length);
            
        } catch (InvalidRecordIDException ex) {
            ex.printStackTrace();
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        
        return StrToFloat(s);
    }
    
    public void SaveCurs(float f)
    {
        String s = String.valueOf(f);
        byte[] data = s.getBytes();
        
        try 
        {
          
            // In a store with no records, the first addRecord gets id 1, so LoadCurs and later
            // setRecord calls find the rate there.
            if (_rs.getNumRecords() == 0)
            {
                _rs.addRecord(data, 0, data.length);
            }
            else
            {
                _rs.setRecord(1, data, 0, data.length);
            }
            
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (InvalidRecordIDException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        
        
    }
    
    public void Init(String rur, String val, String curs)
    {
        _rur = StrToFloat(rur);
        
        _curs = LoadCurs();
        _val = _curs*StrToFloat(val);
    }
    
    public void ReCalculate(String rur, String val, String curs)
    {
        
        // Only the first field whose parsed value differs from the stored one is applied, checked
        // in the order ruble, currency, rate. With a rate of 3.4 and rubles typed as 10, currency
        // becomes Round_2(10 / 3.4) = 2.94.
        if (StrToFloat(rur) != _rur)
        {
            _rur =  StrToFloat(rur);
            _val = Round_2(_rur/_curs);
        }else
        if (StrToFloat(val) != _val)
        {
            _val =  StrToFloat(val);
            _rur = Round_2(_val*_curs);
        }else
        if(StrToFloat(curs) != _curs)
        {
            _curs = StrToFloat(curs);
            SaveCurs(_curs);
            
            // A new rate resets the pair to one currency unit and its ruble equivalent.
            _val = 1;
            _rur = _val*_curs;
       
        }
    }
    
    public float StrToFloat(String s)
    {
        // Empty, null or unparsable text all give 1 instead of an exception.
        float f = 1;
        
        try
        {
            f = Float.valueOf(s.trim()).floatValue();
        }
        catch(Exception ex)
        {
            f = 1;
        }
       
        return f;
    }
    
    public int StrToInt(String s)
    {
        int i = 1;
        
        try
        {
            i = Integer.valueOf(s.trim()).intValue();
        }
        catch(Exception ex)
        {
            i = 1;
        }
        
        return i;
    }
    public float Round_2 (double x) 
    {
    // Example: 1.2345 becomes 123.45, which rounds to 123 and gives 1.23.
    return (float)Round(x * 100.0) / 100.0f;
    }

    public double Round (float x) 
    {
    return Round((double)x); // Переход к методу Round для параметров типа double.
    }

    public double Round(double x) 
    {
    double w;
    w = Math.floor (x);
    // Halves round up: 2.5 floors to 2 with a remainder of 0.5 and becomes 3, while -2.5 floors to
    // -3 and becomes -2.
    if (Math.abs (x - w) >= 0.5)
    w = Math.ceil (x);
    return w;
    }
    
}
