$INSERT I_FORMS.COMMON
COM/FormsCmp/counter
COMPONENTDEF component.FormsCmp("FormsCmp.component")
PUBLIC_PROPERTY {r} Counter -> counter
PUBLIC_PROPERTY {w} Counter -> counter[0]
PUBLIC_PROPERTY {r} SharedA -> SHARED.A
END
