/*
 * Registers the steps of a metadata-building pipeline with a message queueing system and keeps
 * their definitions as JSON strings in one MRT record of the store. Building an instance looks in
 * that record for the start task; when it is absent, the instance binds the start consumer to the
 * start queue and registers the start task, whose outgoing exchange is the column-name exchange.
 * Each register call rejects a task id already stored, binds consumers on queues named after the
 * task id for the task's incoming exchanges, appends the task JSON to the shared record, then
 * starts progress tracking. Static lookups map a stage exchange name to its default queue, message
 * type, multi-queue consumer or new message, and throw InternalException for any other name.
 */
package com.ibm.smarts.common.mq;

import com.ibm.smarts.common.mq.function.SmartsModuleFunction;
import com.ibm.smarts.common.mq.function.SmartsModuleMultiQueueFunction;
import com.ibm.smarts.common.mq.message.SmartsModuleMessage;
import com.ibm.smarts.common.mq.message.SmartsModuleMultiMessage;
import com.ibm.smarts.common.mq.progress.SmartsModuleProgressUtil;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.mq.ExchangeId;
import com.ibm.smarts.core.mq.MessageProducerProvider;
import com.ibm.smarts.core.mq.MessageQueueingSystem;
import com.ibm.smarts.core.mq.QueueId;
import com.ibm.smarts.core.mq.TypedMessageConsumer;
import com.ibm.smarts.core.util.JsonParserHelper;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.store.api.multirec.MRTRecord;
import com.ibm.smarts.store.api.multirec.MultiRecordTrigger;
import com.ibm.smarts.store.api.provider.IMRTStore;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartsModuleMessageGroup {

  private static final Logger LOGGER = LoggerFactory.getLogger(SmartsModuleMessageGroup.class);

  /**
   * Each stage pairs an exchange name with a default queue on that exchange; the start, task-done
   * and done exchanges appear in none of the switches below, so passing their names to
   * defaultQueueFor, messageTypeFor, multiQueueConsumerFor or messageFor throws InternalException.
   */
  public static final String SMARTS_MODULE_START_QUEUE_NAME = "smartsmodule.start";
  public static final ExchangeId SMARTS_MODULE_START_EXCHANGE = new ExchangeId("smartsmodule.fanout.start");
  public static final QueueId DEFAULT_SMARTS_MODULE_START_QUEUE = new QueueId(SMARTS_MODULE_START_EXCHANGE, SMARTS_MODULE_START_QUEUE_NAME);

  public static final String SMARTS_MODULE_TASK_DONE_QUEUE_NAME = "smartsmodule.done.task";
  public static final ExchangeId SMARTS_MODULE_TASK_DONE_EXCHANGE = new ExchangeId("smartsmodule.fanout.done.task");
  public static final QueueId DEFAULT_SMARTS_MODULE_TASK_DONE_QUEUE = new QueueId(SMARTS_MODULE_TASK_DONE_EXCHANGE, SMARTS_MODULE_TASK_DONE_QUEUE_NAME);

  public static final String SMARTS_MODULE_DONE_QUEUE_NAME = "smartsmodule.done";
  public static final ExchangeId SMARTS_MODULE_DONE_EXCHANGE = new ExchangeId("smartsmodule.fanout.done");
  public static final QueueId DEFAULT_SMARTS_MODULE_DONE_QUEUE = new QueueId(SMARTS_MODULE_DONE_EXCHANGE, SMARTS_MODULE_DONE_QUEUE_NAME);

  // column name
  public static final String COLUMN_NAME_EXCHANGE_NAME = "smartsmodule.fanout.column.name";
  public static final ExchangeId COLUMN_NAME_EXCHANGE = new ExchangeId(COLUMN_NAME_EXCHANGE_NAME);
  public static final QueueId DEFAULT_COLUMN_NAME_QUEUE = new QueueId(COLUMN_NAME_EXCHANGE, "smartsmodule.default.column.name");

  // column token
  public static final String COLUMN_TOKEN_EXCHANGE_NAME = "smartsmodule.fanout.column.token";
  public static final ExchangeId COLUMN_TOKEN_EXCHANGE = new ExchangeId(COLUMN_TOKEN_EXCHANGE_NAME);
  public static final QueueId DEFAULT_COLUMN_TOKEN_QUEUE = new QueueId(COLUMN_TOKEN_EXCHANGE, "smartsmodule.default.column.token");

  // column samples
  public static final String COLUMN_SAMPLES_EXCHANGE_NAME = "smartsmodule.fanout.column.samples";
  public static final ExchangeId COLUMN_SAMPLES_EXCHANGE = new ExchangeId(COLUMN_SAMPLES_EXCHANGE_NAME);
  public static final QueueId DEFAULT_COLUMN_SAMPLES_QUEUE = new QueueId(COLUMN_SAMPLES_EXCHANGE, "smartsmodule.default.column.samples");

  // column predict
  public static final String COLUMN_PREDICT_EXCHANGE_NAME = "smartsmodule.fanout.column.predict";
  public static final ExchangeId COLUMN_PREDICT_EXCHANGE = new ExchangeId(COLUMN_PREDICT_EXCHANGE_NAME);
  public static final QueueId DEFAULT_COLUMN_PREDICT_QUEUE = new QueueId(COLUMN_PREDICT_EXCHANGE, "smartsmodule.default.column.predict");

  // column concept
  public static final String COLUMN_CONCEPT_EXCHANGE_NAME = "smartsmodule.fanout.column.concept";
  public static final ExchangeId COLUMN_CONCEPT_EXCHANGE = new ExchangeId(COLUMN_CONCEPT_EXCHANGE_NAME);
  public static final QueueId DEFAULT_COLUMN_CONCEPT_QUEUE = new QueueId(COLUMN_CONCEPT_EXCHANGE, "smartsmodule.default.column.concept");

  // publish
  public static final String SMARTS_MODULE_PUBLISH_EXCHANGE_NAME = "smartsmodule.fanout.publish";
  public static final ExchangeId SMARTS_MODULE_PUBLISH_EXCHANGE = new ExchangeId(SMARTS_MODULE_PUBLISH_EXCHANGE_NAME);
  public static final QueueId DEFAULT_SMARTS_MODULE_PUBLISH_QUEUE = new QueueId(SMARTS_MODULE_PUBLISH_EXCHANGE, "smartsmodule.default.publish");

  // init publish
  public static final String SMARTS_MODULE_INIT_PUBLISH_EXCHANGE_NAME = "smartsmodule.fanout.initpublish";
  public static final ExchangeId SMARTS_MODULE_INIT_PUBLISH_EXCHANGE = new ExchangeId(SMARTS_MODULE_INIT_PUBLISH_EXCHANGE_NAME);
  public static final QueueId DEFAULT_SMARTS_MODULE_INIT_PUBLISH_QUEUE = new QueueId(SMARTS_MODULE_INIT_PUBLISH_EXCHANGE, "smartsmodule.default.initpublish");

  /**
   * A fixed UUID gives every instance and process the same request context, with English for both
   * locales and the remaining constructor arguments null or false.
   */
  private static final UUID MESSAGE_GROUP_CONTEXT_UUID = UUID.fromString("df64ca96-9003-4e1b-bd84-cf9f7284363f");
  public static final RequestContext MESSAGE_GROUP_CONTEXT = new RequestContext(MESSAGE_GROUP_CONTEXT_UUID, Locale.ENGLISH, Locale.ENGLISH, null, null, false);

  /**
   * Type and key together identify the one MRT record that holds every registered task; each read
   * and the single write below derive its id with MultiRecordTrigger.getRecordId from this same
   * pair, so changing either value hides previously stored tasks.
   */
  private static final String TASK_RECORD_TYPE = "smarts.message.group.tasks";
  private static final String TASK_RECORD_KEY = "smarts.module";
  public static final String START_TASK_ID = "smarts.smartmodule.start";
  public static final String START_TASK_NAME = "Start";
  public static final String START_TASK_DESCRIPTION = "Start building the smart metadata.";

  private final MessageQueueingSystem messageSystem;
  private final IStoreProvider storeProvider;

  /**
   * The constructor finishes by running initialize, so the store and message system must be usable
   * when the object is built, and the first instance writes the start task into the store.
   */
  public SmartsModuleMessageGroup(IStoreProvider storeProvider, MessageQueueingSystem messageSystem) {
    this.storeProvider = storeProvider;
    this.messageSystem = messageSystem;
    this.initialize();
  }

  /**
   * Static, so it serializes initialize across all instances of this class in one class loader,
   * keeping two concurrent constructions from both seeing the start task missing and both trying
   * to register it.
   */
  private static final Object INIT_LOCK = new Object();

  /**
   * Initialize the message group by creating the core steps
   * and registering their consumers.
   */
  private void initialize() {
    synchronized (INIT_LOCK) {
      // When the start task is already stored, this instance neither binds the start consumer nor
      // registers the task again.
      boolean missingStartTask = getSmartsModuleTasks(this.storeProvider).stream()
          .noneMatch(task -> START_TASK_ID.equals(task.id));
      if (missingStartTask) {
        // The start consumer is bound here directly because the start task has no incoming
        // exchanges, so register binds nothing for it.
        this.messageSystem.setConsumer(DEFAULT_SMARTS_MODULE_START_QUEUE, new SmartsModuleStartConsumer());
        this.registerStartTask();
      }
    }
  }

  private void registerStartTask() {
    // The start task is hidden, has DATASET scope, no incoming exchanges and one outgoing
    // exchange, so its getOutgoingMessageCount for 4 datasets is 1 * 4 = 4, matching the one
    // column-name message the start consumer posts per dataset.
    SmartsModuleTask startTask = new SmartsModuleTask(true, START_TASK_ID, START_TASK_NAME, START_TASK_DESCRIPTION,
                                                      SmartsModuleTask.Scope.DATASET, Collections.emptyList(), COLUMN_NAME_EXCHANGE_NAME);
    // A null function is accepted because, with an empty incoming list, register takes the
    // multi-exchange branch, whose loop runs zero times and never uses the function.
    this.register(startTask, null);
  }

  /**
   * Maps a stage exchange name to its default queue, for example
   * "smartsmodule.fanout.column.token" gives DEFAULT_COLUMN_TOKEN_QUEUE; a null name throws
   * NullPointerException from the string switch before any case is tested.
   */
  public static QueueId defaultQueueFor(String exchange) {
    QueueId result = null;

    switch (exchange) {
    case SMARTS_MODULE_INIT_PUBLISH_EXCHANGE_NAME:
      result = DEFAULT_SMARTS_MODULE_INIT_PUBLISH_QUEUE;
      break;
    case COLUMN_NAME_EXCHANGE_NAME:
      result = DEFAULT_COLUMN_NAME_QUEUE;
      break;
    case COLUMN_TOKEN_EXCHANGE_NAME:
      result = DEFAULT_COLUMN_TOKEN_QUEUE;
      break;
    case COLUMN_SAMPLES_EXCHANGE_NAME:
      result = DEFAULT_COLUMN_SAMPLES_QUEUE;
      break;
    case COLUMN_PREDICT_EXCHANGE_NAME:
      result = DEFAULT_COLUMN_PREDICT_QUEUE;
      break;
    case COLUMN_CONCEPT_EXCHANGE_NAME:
      result = DEFAULT_COLUMN_CONCEPT_QUEUE;
      break;
    case SMARTS_MODULE_PUBLISH_EXCHANGE_NAME:
      result = DEFAULT_SMARTS_MODULE_PUBLISH_QUEUE;
      break;
    default:
      throw new InternalException("unknown exchange " + exchange);
    }
    return result;
  }

  /**
   * Every stage exchange currently maps to SmartsModuleMessage;
   * SmartsModuleTask.getExpectedMessageTypes calls this once per incoming exchange, so a name
   * unknown here makes that method throw too.
   */
  public static Class<? extends SmartsModuleMessage> messageTypeFor(String exchange) {
    Class<? extends SmartsModuleMessage> result = null;

    switch (exchange) {
    case SMARTS_MODULE_INIT_PUBLISH_EXCHANGE_NAME:
      result = SmartsModuleMessage.class;
      break;
    case COLUMN_NAME_EXCHANGE_NAME:
      result = SmartsModuleMessage.class;
      break;
    case COLUMN_TOKEN_EXCHANGE_NAME:
      result = SmartsModuleMessage.class;
      break;
    case COLUMN_SAMPLES_EXCHANGE_NAME:
      result = SmartsModuleMessage.class;
      break;
    case COLUMN_PREDICT_EXCHANGE_NAME:
      result = SmartsModuleMessage.class;
      break;
    case COLUMN_CONCEPT_EXCHANGE_NAME:
      result = SmartsModuleMessage.class;
      break;
    case SMARTS_MODULE_PUBLISH_EXCHANGE_NAME:
      result = SmartsModuleMessage.class;
      break;
    default:
      throw new InternalException("unknown exchange " + exchange);
    }
    return result;
  }

  /**
   * The function is wrapped in a new SmartsModuleMultiQueueFunction before the switch, so an
   * unknown exchange still builds the wrapper before throwing; register calls this once per
   * incoming exchange, giving each exchange's consumer its own wrapper instance.
   */
  public static TypedMessageConsumer<?> multiQueueConsumerFor(String exchange, IStoreProvider storeProvider,
                                                           SmartsModuleTask task,
                                                           SmartsModuleFunction<SmartsModuleMultiMessage> function) {

    final SmartsModuleMultiQueueFunction multiFunction;
    multiFunction = new SmartsModuleMultiQueueFunction(storeProvider, task, function);

    switch (exchange) {
    case SMARTS_MODULE_INIT_PUBLISH_EXCHANGE_NAME:
      // Every branch returns the same kind of consumer: it declares SmartsModuleMessage as its
      // payload type and hands the request context, producer provider and message unchanged to the
      // wrapper.
      return new TypedMessageConsumer<SmartsModuleMessage>() {

        /** get the type of the payload */
        public Class<SmartsModuleMessage> getItemClass() {
          return SmartsModuleMessage.class;
        }

        @Override
        public void receiveMessage(RequestContext rc, MessageProducerProvider producerProvider,
                                   SmartsModuleMessage message) {

          multiFunction.apply(rc, producerProvider, message);
        }
      };
    case COLUMN_NAME_EXCHANGE_NAME:
      return new TypedMessageConsumer<SmartsModuleMessage>() {

        /** get the type of the payload */
        public Class<SmartsModuleMessage> getItemClass() {
          return SmartsModuleMessage.class;
        }

        @Override
        public void receiveMessage(RequestContext rc, MessageProducerProvider producerProvider,
                                   SmartsModuleMessage message) {

          multiFunction.apply(rc, producerProvider, message);
        }
      };
    case COLUMN_TOKEN_EXCHANGE_NAME:
      return new TypedMessageConsumer<SmartsModuleMessage>() {

        /** get the type of the payload */
        public Class<SmartsModuleMessage> getItemClass() {
          return SmartsModuleMessage.class;
        }

        @Override
        public void receiveMessage(RequestContext rc, MessageProducerProvider producerProvider,
                                   SmartsModuleMessage message) {

          multiFunction.apply(rc, producerProvider, message);
        }
      };
    case COLUMN_SAMPLES_EXCHANGE_NAME:
      return new TypedMessageConsumer<SmartsModuleMessage>() {

        /** get the type of the payload */
        public Class<SmartsModuleMessage> getItemClass() {
          return SmartsModuleMessage.class;
        }

        @Override
        public void receiveMessage(RequestContext rc, MessageProducerProvider producerProvider,
                                   SmartsModuleMessage message) {

          multiFunction.apply(rc, producerProvider, message);
        }
      };
    case COLUMN_PREDICT_EXCHANGE_NAME:
      return new TypedMessageConsumer<SmartsModuleMessage>() {

        /** get the type of the payload */
        public Class<SmartsModuleMessage> getItemClass() {
          return SmartsModuleMessage.class;
        }

        @Override
        public void receiveMessage(RequestContext rc, MessageProducerProvider producerProvider,
                                   SmartsModuleMessage message) {

          multiFunction.apply(rc, producerProvider, message);
        }
      };
    case COLUMN_CONCEPT_EXCHANGE_NAME:
      return new TypedMessageConsumer<SmartsModuleMessage>() {

        /** get the type of the payload */
        public Class<SmartsModuleMessage> getItemClass() {
          return SmartsModuleMessage.class;
        }

        @Override
        public void receiveMessage(RequestContext rc, MessageProducerProvider producerProvider,
                                   SmartsModuleMessage message) {

          multiFunction.apply(rc, producerProvider, message);
        }
      };
    case SMARTS_MODULE_PUBLISH_EXCHANGE_NAME:
      return new TypedMessageConsumer<SmartsModuleMessage>() {

        /** get the type of the payload */
        public Class<SmartsModuleMessage> getItemClass() {
          return SmartsModuleMessage.class;
        }

        @Override
        public void receiveMessage(RequestContext rc, MessageProducerProvider producerProvider,
                                   SmartsModuleMessage message) {

          multiFunction.apply(rc, producerProvider, message);
        }
      };
    default:
      throw new InternalException("unknown exchange " + exchange);
    }
  }

  /**
   * Builds a SmartsModuleMessage from the module id, dataset id and resource URI for any known
   * stage exchange; the exchange only decides whether the call throws.
   */
  public static SmartsModuleMessage messageFor(String exchange, String smartsModuleId, String datasetId,
                                               String resourceURI) {
    switch (exchange) {
    case SMARTS_MODULE_INIT_PUBLISH_EXCHANGE_NAME:
      return new SmartsModuleMessage(smartsModuleId, datasetId, resourceURI);
    case COLUMN_NAME_EXCHANGE_NAME:
      return new SmartsModuleMessage(smartsModuleId, datasetId, resourceURI);
    case COLUMN_TOKEN_EXCHANGE_NAME:
      return new SmartsModuleMessage(smartsModuleId, datasetId, resourceURI);
    case COLUMN_SAMPLES_EXCHANGE_NAME:
      return new SmartsModuleMessage(smartsModuleId, datasetId, resourceURI);
    case COLUMN_PREDICT_EXCHANGE_NAME:
      return new SmartsModuleMessage(smartsModuleId, datasetId, resourceURI);
    case COLUMN_CONCEPT_EXCHANGE_NAME:
      return new SmartsModuleMessage(smartsModuleId, datasetId, resourceURI);
    case SMARTS_MODULE_PUBLISH_EXCHANGE_NAME:
      return new SmartsModuleMessage(smartsModuleId, datasetId, resourceURI);
    default:
      throw new InternalException("unknown exchange " + exchange);
    }
  }

  /**
   * Returns the tasks in the order they were appended to the record, or an empty list when no
   * record exists yet; each stored JSON string is parsed back through SmartsModuleTask's annotated
   * constructor.
   */
  public static List<SmartsModuleTask> getSmartsModuleTasks(IStoreProvider storeProvider) {
    List<SmartsModuleTask> result = new ArrayList<>();
    String taskRecordId = MultiRecordTrigger.getRecordId(TASK_RECORD_TYPE, TASK_RECORD_KEY);
    IMRTStore store = storeProvider.getMRTStore();
    MRTRecord record = store.getById(taskRecordId);
    if (record != null) {
      record.records.forEach(json -> {
        SmartsModuleTask rec = JsonParserHelper.fromJson(json, SmartsModuleTask.class);
        result.add(rec);
      });
    }
    return result;
  }

  /**
   * The uniqueness check runs first, so a task whose id is already stored throws
   * TaskAlreadyExistsException before any consumer is bound or anything is written.
   */
  public <T extends SmartsModuleMessage> void register(SmartsModuleTask task, SmartsModuleFunction<T> function) {
    this.checkUnique(task);

    // With exactly one incoming exchange the consumer listens on a queue named by the task id on
    // that exchange, for example the pair (smartsmodule.fanout.column.name, the task id); this
    // path accepts any exchange name, not only those in the switches above.
    if (task.incomingExchanges.size() == 1) {
      ExchangeId exchange = new ExchangeId(task.incomingExchanges.get(0));
      SmartsModuleConsumer<T> consumer = new SmartsModuleConsumer<>(task, function);
      this.messageSystem.setConsumer(new QueueId(exchange, task.id), consumer);
    } else {
      // The function cast is unchecked, so its message type is not verified here; an exchange name
      // unknown to multiQueueConsumerFor throws InternalException after consumers for earlier
      // names in the list were bound, and the task is then not stored.
      task.incomingExchanges.forEach(e -> {
        // register consumer that waits for all dependencies
        TypedMessageConsumer<?> consumer;
        consumer = multiQueueConsumerFor(
            e,
            this.storeProvider,
            task,
            (SmartsModuleFunction<SmartsModuleMultiMessage>) function
            );
        this.messageSystem.setConsumer(new QueueId(new ExchangeId(e), task.id), consumer);
      });
    }

    // The task is stored only after all its consumers were bound, and progress tracking starts
    // after the record holds it.
    storeSmartsModuleTask(task);
    SmartsModuleProgressUtil.trackProgressForTask(this.storeProvider, this.messageSystem, task);
    LOGGER.trace("registered task " + task.id);
  }

  /**
   * Reports which of the given ids are missing from the stored record, keeping argument order;
   * with stored ids a and b, the query (b, c, c) gives [c, c], and with no record every given id
   * is returned.
   */
  public static List<String> findUnregisteredTasks(IStoreProvider storeProvider, String... taskIds) {
    List<String> result = new ArrayList<>();
    String taskRecordId = MultiRecordTrigger.getRecordId(TASK_RECORD_TYPE, TASK_RECORD_KEY);
    IMRTStore store = storeProvider.getMRTStore();
    MRTRecord taskRecord = store.getById(taskRecordId);
    List<String> registeredIds = new ArrayList<>();
    if (taskRecord != null) {
      taskRecord.records.forEach(json -> {
        SmartsModuleTask registered = JsonParserHelper.fromJson(json, SmartsModuleTask.class);
        registeredIds.add(registered.id);
      });
    }
    for (String taskId : taskIds) {
      if (!registeredIds.contains(taskId)) {
        result.add(taskId);
      }
    }
    return result;
  }

  /**
   * Parses every stored task and throws TaskAlreadyExistsException on the first one whose id
   * equals the new task's id, which ends the scan; when no record exists nothing is thrown.
   */
  private void checkUnique(SmartsModuleTask task) {
    String taskRecordId = MultiRecordTrigger.getRecordId(TASK_RECORD_TYPE, TASK_RECORD_KEY);
    IMRTStore store = this.storeProvider.getMRTStore();
    MRTRecord taskRecord = store.getById(taskRecordId);
    if (taskRecord != null) {
      taskRecord.records.forEach(json -> {
        SmartsModuleTask registered = JsonParserHelper.fromJson(json, SmartsModuleTask.class);
        if (registered.id.equals(task.id)) {
          throw new TaskAlreadyExistsException(task.id);
        }
      });
    }
  }

  /**
   * Appends without any duplicate check of its own, so register must run checkUnique before
   * calling this.
   */
  private void storeSmartsModuleTask(SmartsModuleTask task) {
    String taskRecordId = MultiRecordTrigger.getRecordId(TASK_RECORD_TYPE, TASK_RECORD_KEY);
    IMRTStore store = this.storeProvider.getMRTStore();
    // The callback handles a null input by building a fresh record with the shared type and key
    // and an empty list, then appends the task JSON in both cases and returns the record to be
    // saved.
    store.createOrApply(taskRecordId, tasksIn -> {
      MRTRecord taskRecord = tasksIn;
      if (taskRecord == null) {
        taskRecord = new MRTRecord();
        taskRecord.type = TASK_RECORD_TYPE;
        taskRecord.key = TASK_RECORD_KEY;
        taskRecord.records = new ArrayList<String>();
      }
      String taskJson = JsonParserHelper.toJson(task);
      taskRecord.records.add(taskJson);
      return taskRecord;
    });
  }
}
