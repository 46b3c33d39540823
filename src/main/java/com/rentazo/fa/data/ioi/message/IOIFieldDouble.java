package com.rentazo.fa.data.ioi.message;

/**
 * An IOI field holding a decimal number, such as the price (624).
 */
public class IOIFieldDouble extends IOIField
{
    public IOIFieldDouble(int id, double data)
    {
        super(id, Double.valueOf(data), DataType.DOUBLE);
    }

    @Override
    public Double getData()
    {
        return (Double) data;
    }

    public Double getDouble()
    {
        return (Double) data;
    }
}
