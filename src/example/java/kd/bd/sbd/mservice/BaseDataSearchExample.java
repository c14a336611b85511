/*
 * Plays the host platform's part in starting the service: it creates BaseDataSearchServiceImpl and
 * dispatches one call to it by method name. args[0] is a method name of IBaseDataSearchService,
 * args[1] (default []) a JSON array of that method's arguments. The answer is printed as indented
 * JSON; when the service throws, its message goes to stderr and the exit code is 1.
 */
package kd.bd.sbd.mservice;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bd.sbd.mservice.api.IBaseDataSearchService;

public class BaseDataSearchExample {

    public static void main(String[] args) throws Exception {
        ObjectMapper mapper = new ObjectMapper()
                .setDateFormat(new SimpleDateFormat("yyyy-MM-dd"))
                .setTimeZone(TimeZone.getDefault());
        Method method = null;
        for (Method candidate : IBaseDataSearchService.class.getMethods()) {
            if (candidate.getName().equals(args[0])) {
                method = candidate;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("IBaseDataSearchService has no method " + args[0]);
        }

        JsonNode json = mapper.readTree(args.length > 1 ? args[1] : "[]");
        Type[] types = method.getGenericParameterTypes();
        Object[] arguments = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            arguments[i] = mapper.convertValue(json.get(i), mapper.constructType(types[i]));
        }

        IBaseDataSearchService service = new BaseDataSearchServiceImpl();
        try {
            Object result = method.invoke(service, arguments);
            System.out.println(mapper.writerWithDefaultPrettyPrinter().writeValueAsString(result));
        } catch (InvocationTargetException e) {
            System.err.println(e.getCause().getMessage());
            System.exit(1);
        }
    }
}
