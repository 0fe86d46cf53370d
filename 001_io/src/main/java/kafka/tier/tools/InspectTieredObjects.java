/*
 * Command-line tool with two subcommands over tiered storage. "topic" reads the tier partition
 * state file in a log directory and collects object metadata for segments whose base offsets fall
 * in the range from start to end. It lists every stored version of each fragment of those objects
 * and can also download the fragments of the first few objects into a per-topic directory under
 * /tmp. "ftps" lists the snapshot objects stored under the key prefix of a topic id and partition.
 * main parses the arguments and run dispatches on the subcommand; objectStore and getObjectStore
 * build the store and record the backend in a static field, which run passes to
 * closeBackendInstance in a finally block. loadObjectMetadata stores the topic id from the file
 * header in another static field, which getObjects later reads, so metadata must be loaded before
 * any download.
 */
package kafka.tier.tools;

import io.confluent.kafka.storage.checksum.CheckedFileIO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import kafka.log.MergedLog;
import kafka.tier.server.KafkaConfig;
import kafka.tier.TopicIdPartition;
import kafka.tier.domain.TierObjectMetadata;
import kafka.tier.exceptions.TierObjectStoreFatalException;
import kafka.tier.exceptions.TierObjectStoreRetriableException;
import kafka.tier.state.FileTierPartitionIterator;
import kafka.tier.state.FileTierPartitionState;
import kafka.tier.state.Header;
import kafka.tier.store.OpaqueData;
import kafka.tier.store.TierObjectStore;
import kafka.tier.store.TierObjectStoreConfig;
import kafka.tier.store.TierObjectStoreResponse;
import kafka.tier.store.TierObjectStoreUtils;
import kafka.tier.store.VersionInformation;
import kafka.tier.store.objects.FragmentLocation;
import kafka.tier.store.objects.FragmentType;
import kafka.tier.store.objects.ObjectType;
import kafka.tier.store.objects.metadata.DurabilityAuditsOffsetMapMetadata;
import kafka.tier.store.objects.metadata.ObjectMetadata;
import kafka.tier.store.objects.metadata.ObjectStoreMetadata;
import kafka.tier.store.objects.metadata.TierPartitionStateSnapshotMetadata;
import kafka.tier.utils.CoreUtils;

import net.sourceforge.argparse4j.ArgumentParsers;
import net.sourceforge.argparse4j.inf.ArgumentParser;
import net.sourceforge.argparse4j.inf.ArgumentParserException;
import net.sourceforge.argparse4j.inf.Namespace;
import net.sourceforge.argparse4j.inf.Subparser;
import net.sourceforge.argparse4j.inf.Subparsers;
import net.sourceforge.argparse4j.internal.HelpScreenException;

import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.common.utils.Utils;

/**
 * This tool provides capabilities to
 * 1. inspect/download tiered objects from object store given a topic-partition and a range of interested objects
 * 2. list FTPS snapshot files
 */
public class InspectTieredObjects {
    private static final String LOG_DIR = "log.dir";
    private static final String LOG_DIR_DOC = "Fully qualified path for log directory where tier state file is located";
    private static final String START_OFFSET = "start.offset";
    private static final String START_OFFSET_DOC = "Starting base offset for the range of tiered objects to be inspected";
    private static final String END_OFFSET = "end.offset";
    private static final String END_OFFSET_DOC = "End offset for the range of tiered objects to be inspected";
    private static final String LOGGING_LEVEL = "logging.level";
    private static final String LOGGING_LEVEL_DOC = "Logging level for the tool. Valid values: SEVERE, WARNING, INFO, CONFIG, FINE, FINER, FINEST, ALL";
    private static final String GET_OBJECT = "get";
    private static final String GET_OBJECT_DOC = "Indicates whether the said range of objects need to be downloaded (max 5)";
    /**
     * Caps how many objects (map entries by base offset) getObjects downloads; it does not limit
     * the number of fragments fetched per object.
     */
    private static final Integer MAX_OBJECTS_TO_GET = 5;              // number objects allowed to get
    /**
     * Null until loadObjectMetadata reads a header; getObjects uses it to name its output
     * directory.
     */
    private static UUID topicId;
    /**
     * Root under which getObjects creates one output directory per topic id.
     */
    private static final String OUTPUT_ROOT_DIR = "/tmp";
    /**
     * Default value of tier.config in both subcommands.
     */
    private static final String DEFAULT_KAFKA_PROPS_FILE = "/mnt/config/kafka.properties";
    /**
     * Written by getObjectStore and read by run's finally blocks to close the backend instance;
     * stays null if store creation fails before valueOf returns.
     */
    private static TierObjectStore.Backend backend = null;


    private static final String PARTITION = "partition";
    private static final String PARTITION_DOC = "partition id within given topic for which we want to retrieve ftps file";
    private static final String TOPIC_ID = "topic.id";
    private static final String TOPIC_ID_DOC = "Topic id for which we want to retrieve ftps file";

    /**
     * setupLogger attaches the only console handler to this named logger and turns off parent
     * handlers.
     */
    private static final Logger LOGGER = Logger.getLogger("InspectTieredObjects");

    /**
     * The chosen subcommand name is stored under the dest "option", which run switches on. Each
     * subparser declares its own tier.config and logging.level, so run reads those keys the same
     * way in both branches.
     */
    private static ArgumentParser createArgParser() {
        ArgumentParser parser = ArgumentParsers
                .newArgumentParser(InspectTieredObjects.class.getName())
                .defaultHelp(true)
                .description("Provides facilities to \n"
                        + "1. check the existence and / or to download tiered objects based on topic-partition \n"
                        + "2. Retrieve FTPS snapshot related files");

        Subparsers subParsers = parser.addSubparsers()
                .dest("option")
                .help("valid options: topic, ftps");

        // subparser to retrieve topic related files
        Subparser topicParser = subParsers.addParser("topic")
                .help("Retrieve topic related files like log segment and other index files");

        topicParser.addArgument(RecoveryUtils.makeArgument("tier.config"))
                .dest("tier.config")
                .type(String.class)
                .required(false)
                .setDefault(DEFAULT_KAFKA_PROPS_FILE)
                .help("The path to a configuration file containing the required properties");

        topicParser.addArgument(RecoveryUtils.makeArgument(LOG_DIR))
                .dest(LOG_DIR)
                .type(String.class)
                .required(true)
                .help(LOG_DIR_DOC);

        // Taken as a string and converted with Long.parseLong in run, so a non-numeric value fails
        // there with NumberFormatException rather than as a parse error.
        topicParser.addArgument(RecoveryUtils.makeArgument(START_OFFSET))
                .dest(START_OFFSET)
                .type(String.class)
                .required(true)
                .help(START_OFFSET_DOC);

        // When omitted, run reuses start.offset, making the range a single base offset: only an
        // object whose base offset equals start.offset is selected.
        topicParser.addArgument(RecoveryUtils.makeArgument(END_OFFSET))
                .dest(END_OFFSET)
                .type(String.class)
                .required(false)
                .help(END_OFFSET_DOC);

        // With the default false, run only lists objects and downloads nothing.
        topicParser.addArgument(RecoveryUtils.makeArgument(GET_OBJECT))
                .dest(GET_OBJECT)
                .type(Boolean.class)
                .required(false)
                .setDefault(false)
                .help(GET_OBJECT_DOC);

        topicParser.addArgument(RecoveryUtils.makeArgument(LOGGING_LEVEL))
                .dest(LOGGING_LEVEL)
                .type(String.class)
                .required(false)
                .setDefault("INFO")
                .help(LOGGING_LEVEL_DOC);


        // subparser to retrieve ftps snapshot related files
        Subparser ftpsParser = subParsers.addParser("ftps")
                .help("Retrieve FTPS snapshot related files");

        ftpsParser.addArgument(RecoveryUtils.makeArgument("tier.config"))
                .dest("tier.config")
                .type(String.class)
                .required(false)
                .setDefault(DEFAULT_KAFKA_PROPS_FILE)
                .help("The path to a configuration file containing the required properties");

        // run decodes this value with CoreUtils.uuidFromBase64, so the topic id is expected in
        // that base64 form.
        ftpsParser.addArgument(RecoveryUtils.makeArgument(TOPIC_ID))
                .dest(TOPIC_ID)
                .type(String.class)
                .required(true)
                .setDefault(false)
                .help(TOPIC_ID_DOC);

        // Converted with Integer.parseInt inside run's try block, so bad input still reaches the
        // backend close.
        ftpsParser.addArgument(RecoveryUtils.makeArgument(PARTITION))
                .dest(PARTITION)
                .type(String.class)
                .required(true)
                .setDefault(false)
                .help(PARTITION_DOC);

        ftpsParser.addArgument(RecoveryUtils.makeArgument(LOGGING_LEVEL))
                .dest(LOGGING_LEVEL)
                .type(String.class)
                .required(false)
                .setDefault("INFO")
                .help(LOGGING_LEVEL_DOC);

        return parser;
    }

    /**
     * The backend name comes from the tier backend property; Backend.valueOf throws
     * IllegalArgumentException for an unknown name and NullPointerException when the property is
     * absent. The backend is kept in the static field so run can close it later.
     */
    private static TierObjectStore getObjectStore(Time time, Properties props) {
        backend = TierObjectStore.Backend.valueOf(props.getProperty(KafkaConfig.TierBackendProp()));
        TierObjectStoreConfig config = TierObjectStoreUtils.generateBackendConfig(backend, props);
        return TierObjectStoreFactory.getObjectStoreInstance(time, backend, config);
    }

    /**
     * Segment, offset index and timestamp index are always included; the other three are added
     * only when the metadata flags say they exist. For example, an object with aborted
     * transactions but no producer or epoch state gives SEGMENT, OFFSET_INDEX, TIMESTAMP_INDEX,
     * TRANSACTION_INDEX. A new mutable list is returned so callers can append DA_OFFSET_MAP.
     */
    private static List<FragmentType> segmentFragmentTypes(ObjectMetadata metadata) {
        List<FragmentType> fragmentTypes = new ArrayList<>();
        fragmentTypes.add(FragmentType.SEGMENT);
        fragmentTypes.add(FragmentType.OFFSET_INDEX);
        fragmentTypes.add(FragmentType.TIMESTAMP_INDEX);
        if (metadata.hasAbortedTxns())
            fragmentTypes.add(FragmentType.TRANSACTION_INDEX);

        if (metadata.hasProducerState())
            fragmentTypes.add(FragmentType.PRODUCER_STATE);

        if (metadata.hasEpochState())
            fragmentTypes.add(FragmentType.EPOCH_STATE);
        return fragmentTypes;
    }

    /**
     * The TreeMap keeps entries sorted by base offset, which getObjects relies on when it takes
     * the first five. A repeated base offset replaces the earlier entry.
     */
    private static Map<Long, ObjectMetadata> loadObjectMetadata(TopicPartition topicPartition, File tierStateFile, Long startOffset, Long endOffset) throws IOException {
        Map<Long, ObjectMetadata> offsetToObjectMetadata = new TreeMap<>();
        try (CheckedFileIO fileChannel = CheckedFileIO.open(tierStateFile.toPath(), StandardOpenOption.READ)) {
            Optional<Header> headerOpt = FileTierPartitionState.readHeader(fileChannel);
            // A missing header yields an empty map and leaves topicId unset; run then logs that
            // the range has no metadata and never contacts the store.
            if (!headerOpt.isPresent()) {
                LOGGER.severe("Empty header at the tier state file");
                return offsetToObjectMetadata;
            }
            // Recorded before iterating so getObjects can name its output directory even though
            // this method only returns the map.
            topicId = headerOpt.get().topicId();

            LOGGER.fine("====== Printing header ======\n" + headerOpt.get());

            // A file with a header but no entries also yields an empty map; topicId is already set
            // at this point.
            Optional<FileTierPartitionIterator> iteratorOpt = FileTierPartitionState.iterator(topicPartition, fileChannel);
            if (!iteratorOpt.isPresent()) {
                LOGGER.warning("Empty tier state file");
                return offsetToObjectMetadata;
            }

            while (iteratorOpt.get().hasNext()) {
                final TierObjectMetadata metadata = iteratorOpt.get().next();
                // Entries below the range are skipped, but the loop stops at the first entry above
                // endOffset. For start 100 and end 300 with entries at base offsets 0, 150, 300
                // and 450, the map holds 150 and 300 and the method returns on reaching 450.
                if (metadata.baseOffset() < startOffset)
                    continue;
                if (metadata.baseOffset() > endOffset)
                    return offsetToObjectMetadata;
                offsetToObjectMetadata.put(metadata.baseOffset(), new ObjectMetadata(metadata.topicIdPartition(),
                        metadata.objectId(), metadata.tierEpoch(), metadata.baseOffset(),
                        metadata.hasAbortedTxns(), metadata.hasProducerState(),
                        metadata.hasEpochState(), OpaqueData.ZEROED, metadata.segmentAndMetadataLayout()));
            }
        } catch (IOException e) {
            // Logged here and rethrown; objectMetadata logs the same message again before
            // propagating.
            LOGGER.severe("IO Exception while reading tier state file");
            throw e;
        }
        return offsetToObjectMetadata;
    }

    /**
     * The topic-partition is parsed from the directory name itself, so logDir must be the
     * partition's own directory. If it is not a readable directory, listFiles returns null and
     * Arrays.stream throws NullPointerException.
     */
    private static Map<Long, ObjectMetadata> objectMetadata(String logDir, Long startOffset, Long endOffset) throws IOException {
        File dir = new File(logDir);
        TopicPartition topicPartition = MergedLog.parseTopicPartitionName(dir);
        LOGGER.info("====== TopicPartition " + topicPartition + " ======");

        // Only the first regular file that MergedLog recognises as a tier state file is used.
        Optional<File> tierStateFile = Arrays.stream(dir.listFiles())
                .filter(f -> f.isFile() && MergedLog.isTierStateFile(f))
                .findFirst();
        // Thrown as IllegalArgumentException, which is not caught in run or main, so the tool ends
        // with that exception.
        if (!tierStateFile.isPresent())
            throw new IllegalArgumentException("No Tier state file found at the log directory");

        try {
            Map<Long, ObjectMetadata> offsetToObjectMetadata = loadObjectMetadata(topicPartition,
                    tierStateFile.get(), startOffset, endOffset);
            LOGGER.fine("====== Base Offset -> Key for the segment file ======");
            // Paths here are built with an empty literal key prefix rather than the store's
            // keyPrefix, and get() throws if no segment location can be derived.
            offsetToObjectMetadata.forEach((key, value) ->
                    LOGGER.fine(key.toString() + " -> " + value.toFragmentLocation("",FragmentType.SEGMENT).get().objectPath()));
            return offsetToObjectMetadata;
        } catch (IOException e) {
            LOGGER.severe("IO Exception while reading tier state file");
            throw e;
        }
    }

    /**
     * Utils.loadProps with a key list keeps only those keys from the file, so any other setting in
     * the properties file is ignored.
     */
    private static TierObjectStore objectStore(String objectStoreConfigFile) throws IOException {
        Time time = Time.SYSTEM;
        Properties props;

        try {
            List<String> allProps = new ArrayList<>(TierObjectStoreUtils.OBJECT_STORE_REQUIRED_PROPERTIES);
            props = Utils.loadProps(objectStoreConfigFile, allProps);
        } catch (IOException e) {
            LOGGER.severe("Can not load object store properties from file: " + objectStoreConfigFile);
            throw e;
        }

        // Any configured GCS prefix value is overridden before the backend config is generated
        // from these properties.
        props.put(KafkaConfig.TierGcsPrefixProp(), "");
        LOGGER.fine("====== Loaded the following properties to access object store ======");
        props.forEach((k, v) -> LOGGER.fine(k + " -> " + v));

        TierObjectStore objectStore = getObjectStore(time, props);
        LOGGER.info("Successfully created an instance to object store. Backend: " + objectStore.getBackend().getName());
        return objectStore;
    }

    /**
     * Combined objects, as judged against the store's key prefix, list only the SEGMENT fragment;
     * other objects list every fragment from segmentFragmentTypes. DA_OFFSET_MAP is appended in
     * both cases and located through a DurabilityAuditsOffsetMapMetadata built from the partition
     * and object id.
     */
    private static void listSegments(TierObjectStore objectStore, Map<Long, ObjectMetadata> offsetToObjectMetadata) {
        LOGGER.info("====== Printing blobs contained in each of the objects from the input range ======");
        offsetToObjectMetadata.forEach((offset, objectMetadata) -> {
            List<FragmentType> fragmentTypes = new ArrayList<>();
            if (objectMetadata.isCombinedObject(objectStore.keyPrefix())) {
                fragmentTypes.add(FragmentType.SEGMENT);
            } else {
                fragmentTypes.addAll(segmentFragmentTypes(objectMetadata));
            }
            fragmentTypes.add(FragmentType.DA_OFFSET_MAP);
            fragmentTypes.forEach( fragmentType -> {
                ObjectStoreMetadata metadata = objectMetadata;
                if (fragmentType.equals(FragmentType.DA_OFFSET_MAP)) {
                    metadata = new DurabilityAuditsOffsetMapMetadata(
                            objectMetadata.topicIdPartition(), objectMetadata.objectId());
                }
                final Optional<FragmentLocation> locationOpt = metadata.toFragmentLocation(objectStore.keyPrefix(),
                        fragmentType);
                // The return leaves only this lambda, so the remaining fragment types are still
                // processed.
                if (!locationOpt.isPresent()) {
                    LOGGER.severe("could not get FragmentLocation for FragmentType " + fragmentType + " for " + metadata);
                    return;
                }
                // Passes true here, whereas the ftps listing passes false; each returned key is
                // printed with its versions indented below it.
                final Map<String, List<VersionInformation>> allVersions =
                        objectStore.listObject(locationOpt.get().objectPath(), true);
                allVersions.forEach((key, versions) -> {
                    LOGGER.info(key);
                    versions.forEach(v -> LOGGER.info("\t\t" + v.toString()));
                });
                // Pauses 100 ms after each fragment; an interrupt is turned into a
                // RuntimeException that ends the whole listing.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw new RuntimeException("Thread interrupted during sleep. Will exit", e);
                }
            });
        });
    }

    /**
     * Files.createDirectory fails if the directory already exists or /tmp is missing; the method
     * then logs and returns without downloading, so a second run for the same topic needs the
     * directory removed first. Unlike listSegments, combined objects are not special-cased here.
     */
    private static void getObjects(TierObjectStore objectStore, Map<Long, ObjectMetadata> offsetToObjectMetadata) {
        LOGGER.info("====== Get blobs from the first " + MAX_OBJECTS_TO_GET + " objects in the input range ======");

        final Path outDir = Paths.get(OUTPUT_ROOT_DIR, CoreUtils.uuidToBase64(topicId));
        try {
            Files.createDirectory(outDir);
        } catch (IOException e) {
            LOGGER.severe("Could not create directory " + outDir + " " + e);
            return;
        }

        // Takes the first five entries by ascending base offset, since the map is a TreeMap.
        offsetToObjectMetadata.entrySet().stream().limit(MAX_OBJECTS_TO_GET).forEach(entry -> {
            List<FragmentType> fragmentTypes = segmentFragmentTypes(entry.getValue());
            fragmentTypes.add(FragmentType.DA_OFFSET_MAP);
            fragmentTypes.forEach(fragmentType -> {
                ObjectStoreMetadata metadata = entry.getValue();
                if (fragmentType.equals(FragmentType.DA_OFFSET_MAP)) {
                    metadata = new DurabilityAuditsOffsetMapMetadata(
                            entry.getValue().topicIdPartition(), entry.getValue().objectId());
                }
                final Optional<FragmentLocation> locationOpt = metadata.toFragmentLocation(objectStore.keyPrefix(), fragmentType);
                // The default object type is needed below to pick a file extension when the
                // fragment lives in a segment-with-metadata object.
                final Optional<ObjectType> defaultObjectTypeOpt = ObjectType.getDefaultObjectTypeForFragmentType(fragmentType);
                if (!locationOpt.isPresent()) {
                    LOGGER.severe("could not get FragmentLocation for FragmentType " + fragmentType + " for " + metadata);
                    return;
                }
                if (!defaultObjectTypeOpt.isPresent()) {
                    LOGGER.severe("could not get default ObjectType for FragmentType " + fragmentType);
                    return;
                }
                FragmentLocation location = locationOpt.get();
                LOGGER.fine("Get blob: " + location.objectPath() + ", startByteOffset=" +
                        location.startByteOffset() + ", endByteOffsetExclusive=" + location.endByteOffsetExclusive());
                // try-with-resources closes the response after the stream has been copied.
                try (TierObjectStoreResponse response = objectStore.getObjectStoreFragment(metadata, fragmentType)) {
                    InputStream stream = response.getInputStream();
                    // Copy base offset from location.objectPath() to outFile
                    String filename = Paths.get(location.objectPath()).getFileName().toString();
                    // The output name keeps the text before the first underscore and the extension
                    // after the last dot. For an object of type SEGMENT whose path ends in
                    // 100_abc.segment, baseOffset is "100", the suffix becomes ".log" below and
                    // the file written is 100.log. A name with no underscore or dot makes
                    // substring throw StringIndexOutOfBoundsException, which none of the catches
                    // here handle.
                    String baseOffset = filename.substring(0, filename.indexOf('_')); // parse base offset, which is followed by an underscore
                    String suffix = filename.substring(filename.lastIndexOf('.'));
                    ObjectType tierObjectType = location.objectType();
                    // Use the extension of the FragmentType when SEGMENT_WITH_METADATA objects are
                    // encountered in object store.
                    if (location.objectType() == ObjectType.SEGMENT_WITH_METADATA) {
                        LOGGER.info("detected segment-with-metadata object in ObjectStore; renaming suffix to the FragmentType's extension");
                        suffix = "." + defaultObjectTypeOpt.get().suffix();
                        tierObjectType = defaultObjectTypeOpt.get();
                    }
                    // Also applies after the remapping above, so a SEGMENT fragment from a
                    // combined object is written as .log too.
                    if (tierObjectType == ObjectType.SEGMENT) {
                        LOGGER.info("Detected extension \".segment\"; renaming extension to \".log\"");
                        suffix = ".log";
                    }
                    String outFileName = baseOffset + suffix;
                    Path outFile = Paths.get(outDir.toString(), outFileName);
                    LOGGER.fine("Write out to: " + outFile);
                    Files.copy(stream, outFile, StandardCopyOption.REPLACE_EXISTING);
                    LOGGER.info("Successfully copied the blob fragment to " + outFile);
                } catch (TierObjectStoreRetriableException e) {
                    LOGGER.warning(String.format("Retriable exception while fetching %s. Exception: %s",
                            location.objectPath(), e));
                } catch (TierObjectStoreFatalException e) {
                    // a missing durability audits offset map is not reported
                    if (fragmentType != FragmentType.DA_OFFSET_MAP)
                        LOGGER.severe(String.format("Fatal exception while fetching %s. Exception: %s", location.objectPath(), e));
                } catch (IOException e) {
                    LOGGER.warning(String.format("IOException while fetching %s. Exception: %s", location.objectPath(), e));
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw new RuntimeException("Thread interrupted during sleep. Will exit", e);
                }
            });
        });
    }

    /**
     * Level.parse accepts level names or integer values and throws IllegalArgumentException
     * otherwise. Messages print as the level name padded to seven characters, then the text, with
     * no timestamp. Disabling parent handlers prevents each record from also going to the root
     * console handler; each call adds one more handler, and run calls it once per invocation.
     */
    private static void setupLogger(String level) {
        ConsoleHandler handler = new ConsoleHandler();
        handler.setFormatter(new SimpleFormatter() {
            private static final String format = "[%1$-7s] %2$s %n";

            @Override
            public synchronized String format(LogRecord lr) {
                return String.format(format,
                        lr.getLevel().getLocalizedName(),
                        lr.getMessage()
                );
            }
        });
        handler.setLevel(Level.parse(level));
        LOGGER.addHandler(handler);
        LOGGER.setUseParentHandlers(false);
        LOGGER.setLevel(Level.parse(level));
    }
    /**
     * For "topic", metadata is read from local disk first and the object store is opened only when
     * the range is non-empty. The finally block closes the backend even if listing or downloading
     * throws.
     */
    private static void run(Namespace args) throws IOException {
        switch (args.getString("option")) {
            case "topic":
                final String objectStoreConfigFile = args.getString("tier.config").trim();
                final String logDir = args.getString("log.dir").trim();
                final Long startOffset = Long.parseLong(args.getString("start.offset"));
                String endOffsetStr = args.getString("end.offset");
                if (endOffsetStr == null || endOffsetStr.isEmpty())
                    endOffsetStr = args.getString("start.offset");
                final Long endOffset = Long.parseLong(endOffsetStr);
                // getBoolean is unboxed into a primitive here.
                final boolean getObjects = args.getBoolean("get");
                final String loggingLevel = args.getString("logging.level");

                setupLogger(loggingLevel);

                final Map<Long, ObjectMetadata> offsetToObjectMetadataTopic = objectMetadata(logDir,
                        startOffset, endOffset);
                if (!offsetToObjectMetadataTopic.isEmpty()) {
                    TierObjectStore objectStore = objectStore(objectStoreConfigFile);
                    try {
                        listSegments(objectStore, offsetToObjectMetadataTopic);
                        if (getObjects)
                            getObjects(objectStore, offsetToObjectMetadataTopic);
                    } finally {
                        TierObjectStoreFactory.closeBackendInstance(backend);
                    }
                }  else {
                    LOGGER.warning("No tier metadata for the offset range");
                }
                break;
            case "ftps":
                // The topic name is left empty in the TopicIdPartition; the snapshot prefix is
                // built from the store's key prefix, topic id and partition id.
                final String objectStoreConfigFile_ftps = args.getString("tier.config").trim();
                final String topicid = args.getString(TOPIC_ID);
                final String partition = args.getString(PARTITION);
                final String level = args.getString(LOGGING_LEVEL);

                setupLogger(level);
                TierObjectStore objectStore = objectStore(objectStoreConfigFile_ftps);
                // Decoding the id and parsing the partition happen inside try, so a bad value
                // still closes the backend.
                try {
                    final UUID topicId = CoreUtils.uuidFromBase64(topicid);
                    final int partitionId = Integer.parseInt(partition);
                    final TopicIdPartition topicIdPartition = new TopicIdPartition("", topicId, partitionId);

                    final String snapshotPrefix = TierPartitionStateSnapshotMetadata.pathPrefix(objectStore.keyPrefix(), topicIdPartition);
                    Map<String, List<VersionInformation>> allSnapshotPaths = objectStore.listObject(snapshotPrefix, false);
                    LOGGER.info("====== Printing all snapshot files for given TopicPartition ======");
                    allSnapshotPaths.forEach((key, versions) -> {
                        LOGGER.info(key);
                        versions.forEach(v -> LOGGER.info("\t\t" + v.toString()));
                    });
                } finally {
                    TierObjectStoreFactory.closeBackendInstance(backend);
                }
                break;
            default:
                break;
        }
    }

    /**
     * handleError prints the usage or error message. A help request is swallowed so the tool ends
     * normally, while any other parse error is rethrown and main ends with that exception.
     */
    public static void main(String[] args) throws Exception {
        final ArgumentParser parser = createArgParser();
        try {
            final Namespace namespace = parser.parseArgs(args);
            run(namespace);
        } catch (ArgumentParserException e) {
            parser.handleError(e);
            if (!(e instanceof HelpScreenException))
                throw e;
        }
    }
}
