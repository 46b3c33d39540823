package com.rentazo.updater.process;

/**
 * One running process as the process finder lists it: the command path (Mac/Linux), the image
 * name (Windows) and the process id.
 */
public class RentazoProcess
{
    private final String path;
    private final String name;
    private final String id;

    public RentazoProcess(String path, String name, String id)
    {
        this.path = path;
        this.name = name;
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public String getId()
    {
        return id;
    }

    @Override
    public String toString()
    {
        return "RentazoProcess [id=" + id + ", name=" + name + ", path=" + path + "]";
    }
}
