package com.rentazo.fa.data.ioi.message;

/**
 * An IOI field holding text, such as the broker (625), symbol (623) or transaction type (622).
 */
public class IOIFieldString extends IOIField
{
    public IOIFieldString(int id, String data)
    {
        super(id, data == null ? "" : data, DataType.STRING);
    }

    @Override
    public String getData()
    {
        return (String) data;
    }
}
