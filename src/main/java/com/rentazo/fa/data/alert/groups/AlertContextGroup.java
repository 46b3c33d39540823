/*
 * Holds the scope an alert applies to: lists of accounts and users, each with an all-flag, and a
 * map from destination to its strategy names. The state can be emitted as tagged OEFieldString
 * entries for a message or as a JSON layout string, and read back from JSON or from a
 * tilde-separated layout. Loading only adds to what the group already holds, so clearAll must run
 * first to replace content. Groups sort by name and display as their name.
 */
package com.rentazo.fa.data.alert.groups;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class AlertContextGroup implements Cloneable, Comparable<AlertContextGroup> {
    /**
     * A single control character, used both as a marker value and as the separator between
     * destination and strategy in message fields.
     */
    private static final String DELIMITER = new Character((char) 31).toString();
    private List<String> accounts = new ArrayList<String>();
    private List<String> users = new ArrayList<String>();
    /**
     * Maps destination name to its strategy list; a destination may map to an empty list, which
     * getAllFields sends as the bare destination.
     */
    private Hashtable<String, List<String>> dests = new Hashtable<String, List<String>>();
    private String id = null;
    private String name = "";
    private boolean isEditable = true;
    private boolean isAllAccounts = true;
    private boolean isAllUsers = true;

    /**
     * Each group built this way gets a random UUID string as its id.
     */
    public AlertContextGroup() {
        UUID uuid = UUID.randomUUID();
        id = uuid.toString();
    }

    public AlertContextGroup(String idIn) {
        id = idIn;
    }

    /**
     * The copy is built through the no-argument constructor, so it receives a fresh random id and
     * the default editable flag rather than this group's. Lists and strategy lists are copied
     * element by element into new containers.
     */
    public Object clone() {
        AlertContextGroup ctx = new AlertContextGroup();

        ctx.addAllAccounts(accounts);
        ctx.addAllUsers(users);
        ctx.addAllDestinations(dests);
        ctx.setName(name);
        ctx.setIsAllAccounts(isAllAccounts);
        ctx.setIsAllUsers(isAllUsers);

        return ctx;
    }

    public String getName() {
        // A null name is replaced permanently by the text [null], so compareTo never compares null
        // names.
        if (name == null) {
            name = "[null]";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public String getId() {
        return id;
    }

    public void clearAll() {
        accounts.clear();
        users.clear();
        dests.clear();
    }

    public void clearAccounts() {
        accounts.clear();
    }

    public void setIsAllAccounts(boolean isAllAccounts) {
        this.isAllAccounts = isAllAccounts;
    }

    public boolean isAllAccounts() {
        return isAllAccounts;
    }

    public void setAccounts(List<String> accountList) {
        accounts.clear();
        if (accountList == null || accountList.isEmpty()) {
            return;
        }
        accounts.addAll(accountList);
    }

    public void addAllAccounts(List<String> accountList) {
        accounts.addAll(accountList);
    }

    /**
     * Accounts are appended without a duplicate check, unlike addUser.
     */
    public void addAccount(String account) {
        accounts.add(account);
    }

    public void setIsAllUsers(boolean isAllUsers) {
        this.isAllUsers = isAllUsers;
    }

    public boolean isAllUsers() {
        return isAllUsers;
    }

    public void clearUsers() {
        users.clear();
    }

    public void setUsers(List<String> userList) {
        users.clear();
        if (userList == null || userList.isEmpty()) {
            return;
        }
        users.addAll(userList);
    }

    public void addAllUsers(List<String> userList) {
        users.addAll(userList);
    }

    public void addUser(String user) {
        // Duplicate users are ignored, so loading the same layout twice does not repeat users,
        // though accounts and strategies would repeat.
        if (users.contains(user)) {
            return;
        }
        users.add(user);
    }

    public void clearDestinations() {
        dests.clear();
    }

    public void setDestinations(Hashtable<String, List<String>> destinationList) {
        dests.clear();
        addAllDestinations(destinationList);
    }

    /**
     * Merges rather than replaces. Strategies for a destination already present are appended to
     * its existing list, duplicates included, and unseen destinations get a new list.
     */
    public void addAllDestinations(Hashtable<String, List<String>> destinationList) {
        for (String dest : destinationList.keySet()) {
            List<String> strategies = destinationList.get(dest);
            List<String> currentStrategies = dests.get(dest);
            if (currentStrategies == null) {
                currentStrategies = new ArrayList<String>();
                dests.put(dest, currentStrategies);
            }
            currentStrategies.addAll(strategies);
        }
    }

    /**
     * Registers the destination even when strategy is null, which is how a destination with no
     * strategy is recorded. A non-null strategy is then appended, and repeats are allowed.
     */
    public void addDest(String destination, String strategy) {
        if (!dests.containsKey(destination)) {
            dests.put(destination, new ArrayList<String>());
        }
        List<String> strategyList = dests.get(destination);
        if (strategyList == null || strategy == null) {
            return;
        }
        strategyList.add(strategy);
    }

    /**
     * The getters return the live internal collections, so changes made through them alter this
     * group.
     */
    public List<String> getUsers() {
        return users;
    }

    public List<String> getAccounts() {
        return accounts;
    }

    public Hashtable<String, List<String>> getDestinations() {
        return dests;
    }

/**
     * This function packages all information to a list of OEFieldString objects.
     *
     * @return List<OEFieldString>
     */
    public List<OEFieldString> getAllFields() {
        List<OEFieldString> fields = new ArrayList<OEFieldString>();
        // Accounts are listed only when the group is limited to specific accounts. With
        // isAllAccounts true none are sent, even if the list is non-empty, and users follow the
        // same rule below.
        if (!isAllAccounts) {
            for (String account : accounts) {
                fields.add(new OEFieldString(24, account));
            }
        }
        if (!isAllUsers) {
            for (String user : users) {
                fields.add(new OEFieldString(49205, user));
            }
        }
        Set<String> destKeySet = dests.keySet();
        if (destKeySet != null && !destKeySet.isEmpty()) {
            // When any destination exists, one marker field holding only the delimiter comes
            // first, followed by one field per destination-strategy pair. Destination D with
            // strategies S1 and S2 gives D<sep>S1 and D<sep>S2, while a destination with no
            // strategies gives a single field of just D.
            fields.add(new OEFieldString(49215, DELIMITER));

            for (String dest : destKeySet) {
                List<String> strategies = dests.get(dest);
                if (strategies == null || strategies.isEmpty()) {
                    fields.add(new OEFieldString(49206, dest));
                    continue;
                }

                for (String strategy : strategies) {
                    fields.add(new OEFieldString(49206, dest + DELIMITER + strategy));
                }
            }
        }
        return fields;
    }

    private static final String JSON_ACCOUNTS = "accounts";
    private static final String JSON_USERS = "users";
    private static final String JSON_DESTS = "dests";
    private static final String JSON_DESTINATION = "destination";
    private static final String JSON_STRATEGIES = "strategies";

    /**
     * Writes accounts, users and destinations as pretty-printed JSON, each destination as an
     * object whose strategies array is left out when it has none. Unlike getAllFields, the
     * all-flags are not consulted, and neither name nor id is written. A generation error is
     * printed, and whatever was written so far is returned.
     */
    public String getLayoutString() {
        //write tree to string
        StringWriter writer = new StringWriter();
        JsonFactory f = new JsonFactory();
        try (JsonGenerator g = f.createGenerator(writer).useDefaultPrettyPrinter()) {
            g.writeStartObject();

            g.writeArrayFieldStart(JSON_ACCOUNTS);
            for (String account : getAccounts()) {
                g.writeString(account);
            }
            g.writeEndArray();

            g.writeArrayFieldStart(JSON_USERS);
            for (String user : getUsers()) {
                g.writeString(user);
            }
            g.writeEndArray();

            g.writeArrayFieldStart(JSON_DESTS);
            for (String dest : getDestinations().keySet()) {
                g.writeStartObject();
                g.writeStringField(JSON_DESTINATION, dest);
                List<String> strategies = getDestinations().get(dest);
                if (strategies != null && !strategies.isEmpty()) {
                    g.writeArrayFieldStart(JSON_STRATEGIES);
                    for (String strategy : strategies) {
                        g.writeString(strategy);
                    }
                    g.writeEndArray();
                }

                g.writeEndObject();
            }
            g.writeEndArray();
            g.writeEndObject();
        } catch (JsonGenerationException jge) {
           jge.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return writer.toString();
    }


    public void loadFromLayout(String data, boolean isJSON) {
        if (data == null) {
            return;
        }
        if (!isJSON) {
            // The tilde layout is a flat run of tag and value pairs, read two at a time:
            // A~acc1~U~bob~D~dest1:strat splits into A, acc1, U, bob, D, dest1:strat. Unknown tags
            // are skipped, a trailing tag without a value is dropped, and input with no tilde
            // yields one element and is ignored.
            String[] values = data.split("~");
            for (int i = 0; i < values.length; i += 2) {
                if (values.length <= 1) {
                    break;
                }
                String id = values[i];
                if (i + 1 < values.length) {
                    String val = values[i + 1];
                    if (id.equals("A")) {
                        addAccount(val);
                    } else if (id.equals("U")) {
                        addUser(val);
                    } else if (id.equals("D")) {
                        // A D value is destination or destination:strategy; a value with two or
                        // more colons splits into more than two parts and is skipped.
                        String[] items = val.split(":");
                        if (items.length == 1) {
                            addDest(items[0], null);
                        } else if (items.length == 2) {
                            addDest(items[0], items[1]);
                        }
                    }
                }
            }
        } else {
            try {
                ObjectMapper mapper = new ObjectMapper();
                JsonNode rootNode = mapper.readTree(data);

                JsonNode accountNodes = rootNode.path(JSON_ACCOUNTS);
                for (JsonNode accountNode : accountNodes) {
                    addAccount(accountNode.asText());
                }

                JsonNode userNodes = rootNode.path(JSON_USERS);
                for (JsonNode userNode : userNodes) {
                    addUser(userNode.asText());
                }

                JsonNode destinationNodes = rootNode.path(JSON_DESTS);
                for (JsonNode destNode : destinationNodes) {
                    String destStr = destNode.get(JSON_DESTINATION).asText();

                    // path returns a MissingNode rather than null when strategies is absent, which
                    // is how getLayoutString writes a destination without strategies; that case
                    // registers the bare destination.
                    JsonNode strategyNodes = destNode.path(JSON_STRATEGIES);
                    if (strategyNodes == null || strategyNodes instanceof MissingNode) {
                        addDest(destStr, null);
                    } else {
                        for (JsonNode strategyNode : strategyNodes) {
                            addDest(destStr, strategyNode.asText());
                        }
                    }
                }
            } catch (JsonParseException jpe) {
                // Malformed JSON is reported and parsing stops, leaving any entries added before
                // the failure in place.
                StringOut.printException(jpe);
            } catch (IOException ioe) {
                StringOut.printException(ioe);
            }
        }
    }

    public String toString() {
        return name;
    }

    /**
     * Orders groups by name, and a null argument compares as equal.
     */
    public int compareTo(AlertContextGroup group) {
        if (group != null) {
            return getName().compareTo(group.getName());
        }
        return 0;
    }
}
