/*
 * Stand-in for the update server that the updater (com.rentazo.updater) logs into, which can't
 * be had here. It speaks the server side of the protocol that com.rentazo.updater.lightweight
 * writes and reads: the non-auth login, then the package list, version, file info and file
 * block requests of the update service, answered as response ticks between sync markers. It
 * serves the folder it is given, one sub-folder per package: the package list names the sub-
 * folders ("Rentazo" is the release product), a version request names its package in <package>,
 * and every answer is computed from that folder when it is asked for. A version request is
 * answered with the files (jars and dlls, versioned as the updater versions them) whose version
 * differs from the one the client reports; a file is sent in blocks with its size and MD5. A
 * package with no sub-folder is answered NERR_SUB_SERVICENOTFOUND, a version request without a
 * package NERR_INSUFFICIENT_DATA and a file it doesn't serve NERR_SUB_INVALIDREQ.  java -cp
 * <classpath> com.rentazo.updater.stubserver.UpdateServer <folder> <port>
 */
package com.rentazo.updater.stubserver;

import static com.rentazo.updater.lightweight.ServerConstants.*;

import com.rentazo.updater.Util;
import com.rentazo.updater.lightweight.ByteSwap;
import com.rentazo.updater.lightweight.NDataInputStream;
import com.rentazo.updater.lightweight.NDataOutputStream;
import com.rentazo.updater.lightweight.ServerWritePacket;
import com.rentazo.updater.util.FileUtil;
import com.rentazo.updater.util.JarFileWalker;
import com.rentazo.updater.util.SafeXmlFactory;
import com.rentazo.updater.util.XMLFileConstants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UpdateServer implements Closeable
{
    private static final Logger log = LoggerFactory.getLogger(UpdateServer.class);

    // a tick's size byte counts the 28-byte response header and the data that follows it
    private static final int TICK_HEADER_SIZE = 10;
    private static final int RESPONSE_HEADER_SIZE = 28;
    private static final int MAX_TICK_DATA = 255 - RESPONSE_HEADER_SIZE;
    private static final int MAX_PACKET_SIZE = 65535;
    private static final int BLOCK_SIZE = 65536;

    private final Path folder;
    private final ServerSocket serverSocket;

    public UpdateServer(Path folder, int port) throws IOException
    {
        this.folder = folder.toAbsolutePath().normalize();
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort()
    {
        return serverSocket.getLocalPort();
    }

    /**
     * Accepts connections on a background thread until closed.
     */
    public UpdateServer start()
    {
        Thread acceptThread = new Thread(this::acceptConnections, "UpdateServer " + getPort());
        acceptThread.setDaemon(true);
        acceptThread.start();
        return this;
    }

    @Override
    public void close() throws IOException
    {
        serverSocket.close();
    }

    private void acceptConnections()
    {
        while (!serverSocket.isClosed())
        {
            try
            {
                Socket socket = serverSocket.accept();
                Thread connectionThread = new Thread(() -> serve(socket), "UpdateServer connection " + socket.getPort());
                connectionThread.setDaemon(true);
                connectionThread.start();
            }
            catch (IOException e)
            {
                log.debug("accept ended: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * One client connection: requests are answered in the order they come, until the client
     * closes it.
     */
    private void serve(Socket socket)
    {
        try (Socket s = socket)
        {
            new ClientConnection(s).run();
        }
        catch (EOFException e)
        {
            log.debug("client closed the connection");
        }
        catch (IOException e)
        {
            log.debug("connection ended: " + e.getLocalizedMessage());
        }
    }

    private class ClientConnection
    {
        private final NDataInputStream in;
        private final NDataOutputStream out;
        // version and package requests may come in several segments, collected per message
        private final Map<Short, ByteArrayOutputStream> segments = new HashMap<>();
        private short sequence = 0;

        ClientConnection(Socket socket) throws IOException
        {
            in = new NDataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new NDataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        void run() throws IOException
        {
            while (true)
            {
                ServerWritePacket request = readRequest(in);
                if (request.getGroup() == ST_NONE)
                {
                    // a non-auth login needs no account: the reply is the bare error code
                    out.writeByteSwappedInt(NERR_SUCCESS);
                    out.flush();
                    continue;
                }
                Answer answer = answer(request, segments);
                if (answer != null)
                {
                    respond(request, answer);
                }
            }
        }

        /**
         * The answer in response ticks of at most MAX_TICK_DATA bytes, the last with blast 1, as
         * many to a packet as fit. Each packet stands between two sync markers.
         */
        private void respond(ServerWritePacket request, Answer answer) throws IOException
        {
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            NDataOutputStream ticks = new NDataOutputStream(packet);
            int tickCount = 0;
            int offset = 0;
            do
            {
                int size = Math.min(MAX_TICK_DATA, answer.data.length - offset);
                if (packet.size() + TICK_HEADER_SIZE + RESPONSE_HEADER_SIZE + size > MAX_PACKET_SIZE)
                {
                    writePacket(packet.toByteArray(), tickCount);
                    packet.reset();
                    tickCount = 0;
                }
                ticks.writeByte(PP_RESPONSE);
                ticks.writeByte(RESPONSE_HEADER_SIZE + size);
                ticks.writeByteSwappedShort(0);
                ticks.writeByteSwappedInt((int) (System.currentTimeMillis() / 1000));
                ticks.writeByte(0);
                ticks.writeByte(0);

                ticks.writeByteSwappedShort(request.getGroup());
                ticks.writeByte(RESPONSE_HEADER_SIZE + size);
                ticks.writeByte(0);
                ticks.writeByteSwappedShort(request.getGroup());
                ticks.writeByteSwappedShort(NERR_NOERROR);
                ticks.writeByteSwappedInt(request.getRequestID());
                ticks.writeByteSwappedInt(0);
                ticks.writeByteSwappedShort(0);
                ticks.writeByteSwappedInt(answer.errorCode);
                ticks.writeByteSwappedInt(answer.data.length);
                ticks.writeByte(offset + size >= answer.data.length ? 1 : 0);
                ticks.writeByte(size);
                ticks.write(answer.data, offset, size);
                tickCount++;
                offset += size;
            }
            while (offset < answer.data.length);
            writePacket(packet.toByteArray(), tickCount);
            out.flush();
        }

        private void writePacket(byte[] ticks, int tickCount) throws IOException
        {
            out.writeByteSwappedInt(PACKET_BOUNDARY_FLAG);
            out.writeByteSwappedShort(PT_RESPONSE);
            out.writeByteSwappedShort(ticks.length);
            out.writeByteSwappedShort(tickCount);
            out.writeByteSwappedShort(sequence++);
            out.write(ticks);
            out.writeByteSwappedInt(PACKET_BOUNDARY_FLAG);
        }
    }

    /**
     * A request frame: group, message, request id, client address and port and a version byte;
     * all but the login then carry a data length and the data.
     */
    private static ServerWritePacket readRequest(NDataInputStream in) throws IOException
    {
        short group = in.readByteSwappedShort();
        short message = in.readByteSwappedShort();
        int requestID = in.readByteSwappedInt();
        in.readByteSwappedInt();
        in.readByteSwappedShort();
        in.readByte();
        byte[] data = new byte[0];
        if (group != ST_NONE)
        {
            data = new byte[in.readByteSwappedInt()];
            in.readFully(data);
        }
        return new ServerWritePacket(group, message, requestID, data, true);
    }

    private static class Answer
    {
        final int errorCode;
        final byte[] data;

        Answer(int errorCode, byte[] data)
        {
            this.errorCode = errorCode;
            this.data = data;
        }
    }

    private Answer answer(ServerWritePacket request, Map<Short, ByteArrayOutputStream> segments) throws IOException
    {
        byte[] data = request.getData();
        switch (request.getMessage())
        {
            case SUB_GET_PACKAGES:
            case SUB_REQ_CLIENT_VERSION:
            {
                // offset, blast, then the XML and its terminator; the XML may come in several
                // segments, and only the last (blast 1) is answered
                ByteArrayOutputStream xml = segments.computeIfAbsent(request.getMessage(), m -> new ByteArrayOutputStream());
                xml.write(data, 5, data.length - 6);
                if (data[4] != 1)
                {
                    return null;
                }
                segments.remove(request.getMessage());
                Document document = parse(xml.toByteArray());
                if (document == null)
                {
                    return new Answer(NERR_SUB_INVALIDDATA, new byte[0]);
                }
                return request.getMessage() == SUB_GET_PACKAGES ? packages() : changedFiles(document);
            }
            case SUB_GET_FILE_INFO:
            {
                return fileInfo(readName(data, 0));
            }
            case SUB_GET_FILE:
            {
                return fileBlock(readName(data, 4), ByteSwap.BA2INT(data, 0));
            }
            default:
            {
                log.info("unknown request " + request);
                return new Answer(NERR_SUB_INVALIDREQ, new byte[0]);
            }
        }
    }

    /**
     * The packages served: one per sub-folder.
     */
    private Answer packages() throws IOException
    {
        Document reply = newDocument();
        for (Path product : products())
        {
            Element packageElement = reply.createElement(XMLFileConstants.PACKAGE);
            packageElement.setTextContent(product.getFileName().toString());
            reply.getDocumentElement().appendChild(packageElement);
        }
        log.info("package list: " + products());
        return new Answer(NERR_SUCCESS, toBytes(reply));
    }

    /**
     * The files of the requested package whose version differs from the version the client
     * reports for the same file name, or that the client doesn't report at all.
     */
    private Answer changedFiles(Document request) throws IOException
    {
        NodeList packages = request.getElementsByTagName(XMLFileConstants.PACKAGE);
        String packageName = packages.getLength() > 0 ? packages.item(0).getTextContent().trim() : "";
        if (packageName.isEmpty())
        {
            log.info("version request names no package");
            return new Answer(NERR_INSUFFICIENT_DATA, new byte[0]);
        }
        Path product = products().stream().filter(p -> p.getFileName().toString().equalsIgnoreCase(packageName))
                .findFirst().orElse(null);
        if (product == null)
        {
            log.info("version request for unknown package " + packageName);
            return new Answer(NERR_SUB_SERVICENOTFOUND, new byte[0]);
        }

        Map<String, String> installed = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        NodeList products = request.getElementsByTagName(XMLFileConstants.PRODUCT);
        for (int i = 0; i < products.getLength(); i++)
        {
            Element entry = (Element) products.item(i);
            NodeList fileName = entry.getElementsByTagName(XMLFileConstants.FILENAME);
            NodeList version = entry.getElementsByTagName(XMLFileConstants.VERSION);
            if (fileName.getLength() > 0 && version.getLength() > 0)
            {
                installed.put(fileName.item(0).getTextContent().trim(), version.item(0).getTextContent().trim());
            }
        }

        List<Path> files = new ArrayList<>();
        Files.walkFileTree(product, new JarFileWalker(files));
        Collections.sort(files);
        Document reply = newDocument();
        for (Path file : files)
        {
            String fileName = product.relativize(file).toString().replace('\\', '/');
            String version = Util.getJarVersionUsedByTheInstaller(file);
            if (version != null && !version.equals(installed.get(fileName)))
            {
                log.info(packageName + ": " + fileName + " " + version + " (client has " + installed.get(fileName) + ")");
                Element entry = reply.createElement(XMLFileConstants.PRODUCT);
                appendText(entry, XMLFileConstants.NAME, folder.relativize(file).toString().replace('\\', '/'));
                appendText(entry, XMLFileConstants.FILENAME, fileName);
                appendText(entry, XMLFileConstants.DESCRIPTION, file.getFileName().toString());
                appendText(entry, XMLFileConstants.VERSION, version);
                reply.getDocumentElement().appendChild(entry);
            }
        }
        return new Answer(NERR_SUCCESS, toBytes(reply));
    }

    /**
     * Block count, size, MD5 and the name asked for. The size is the whole file's, which the
     * updater takes as the size it reports progress against.
     */
    private Answer fileInfo(String name) throws IOException
    {
        Path file = servedFile(name);
        if (file == null)
        {
            log.info("file info for a file not served: " + name);
            return new Answer(NERR_SUB_INVALIDREQ, new byte[0]);
        }
        long size = Files.size(file);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        NDataOutputStream out = new NDataOutputStream(bytes);
        out.writeByteSwappedInt((int) ((size + BLOCK_SIZE - 1) / BLOCK_SIZE));
        out.writeByteSwappedInt((int) size);
        out.write(FileUtil.calculateMD5(file.toFile()));
        out.write(nullTerminated(name));
        log.info("file info " + name + ": " + size + " bytes");
        return new Answer(NERR_SUCCESS, bytes.toByteArray());
    }

    /**
     * Block number, data size, name, then the data of the block (blocks count from 1).
     */
    private Answer fileBlock(String name, int block) throws IOException
    {
        Path file = servedFile(name);
        long size = (file != null) ? Files.size(file) : 0;
        if (file == null || block < 1 || (long) (block - 1) * BLOCK_SIZE >= size)
        {
            log.info("block " + block + " of a file not served: " + name);
            return new Answer(NERR_SUB_INVALIDREQ, new byte[0]);
        }
        byte[] data = new byte[(int) Math.min(BLOCK_SIZE, size - (long) (block - 1) * BLOCK_SIZE)];
        try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r"))
        {
            in.seek((long) (block - 1) * BLOCK_SIZE);
            in.readFully(data);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        NDataOutputStream out = new NDataOutputStream(bytes);
        out.writeByteSwappedInt(block);
        out.writeByteSwappedInt(data.length);
        out.write(nullTerminated(name));
        out.write(data);
        log.info("block " + block + " of " + name + ": " + data.length + " bytes");
        return new Answer(NERR_SUCCESS, bytes.toByteArray());
    }

    private List<Path> products() throws IOException
    {
        try (Stream<Path> children = Files.list(folder))
        {
            List<Path> products = new ArrayList<>();
            children.filter(Files::isDirectory).filter(p -> !p.getFileName().toString().startsWith(".")).sorted()
                    .forEach(products::add);
            return products;
        }
    }

    // a name from a version answer: a file under the served folder
    private Path servedFile(String name)
    {
        Path file = folder.resolve(name).normalize();
        return (file.startsWith(folder) && Files.isRegularFile(file)) ? file : null;
    }

    private static String readName(byte[] data, int offset)
    {
        int end = offset;
        while (end < data.length && data[end] != 0)
        {
            end++;
        }
        return new String(data, offset, end - offset, StandardCharsets.ISO_8859_1);
    }

    private static byte[] nullTerminated(String name)
    {
        byte[] bytes = name.getBytes(StandardCharsets.ISO_8859_1);
        byte[] terminated = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, terminated, 0, bytes.length);
        return terminated;
    }

    private static Document parse(byte[] xml)
    {
        try
        {
            return SafeXmlFactory.newHardenedFactory().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        }
        catch (Exception e)
        {
            log.info("unreadable request: " + e.getLocalizedMessage());
            return null;
        }
    }

    private static Document newDocument() throws IOException
    {
        try
        {
            Document document = SafeXmlFactory.newHardenedFactory().newDocumentBuilder().newDocument();
            document.appendChild(document.createElement(XMLFileConstants.UPDATE));
            return document;
        }
        catch (Exception e)
        {
            throw new IOException(e);
        }
    }

    private static void appendText(Element parent, String name, String text)
    {
        Element child = parent.getOwnerDocument().createElement(name);
        child.setTextContent(text);
        parent.appendChild(child);
    }

    private static byte[] toBytes(Document document) throws IOException
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(bytes));
            return bytes.toByteArray();
        }
        catch (Exception e)
        {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws IOException
    {
        if (args.length < 2)
        {
            System.err.println("usage: UpdateServer <folder> <port>");
            System.exit(2);
        }
        UpdateServer server = new UpdateServer(Paths.get(args[0]), Integer.parseInt(args[1]));
        log.info("update server for " + server.folder + " listening on port " + server.getPort());
        server.acceptConnections();
    }
}
